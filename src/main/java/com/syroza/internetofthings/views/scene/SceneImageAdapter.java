/*
 * Shows an array of SceneAddEditFragment.SceneImage entries as picture-and-name rows, and reports
 * a tapped row to the listener by its array index. The array can be swapped through
 * setSceneImages.
 */
package com.syroza.internetofthings.views.scene;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.views.customviews.RoundedImageView;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public  final class SceneImageAdapter extends RecyclerView.Adapter<com.syroza.internetofthings.views.scene.SceneImageAdapter.SceneImageViewHolder> {


    private final  Function1<Integer,Unit> listener ;
    private com.syroza.internetofthings.views.scene.SceneAddEditFragment.SceneImage[] sceneImages ;

    public SceneImageAdapter(com.syroza.internetofthings.views.scene.SceneAddEditFragment.SceneImage[] sceneImages, Function1<?super Integer,Unit> listener) {
        this.sceneImages = sceneImages;
        // Unchecked raw cast; in this adapter the listener only receives Integer positions.
        this.listener = (Function1)listener;
    }

    @Override

    public int getItemCount() {
        return sceneImages.length;
    }

    @Override

    public void onBindViewHolder(SceneImageViewHolder holder, int position) {
        ((RoundedImageView)holder.itemView.findViewById(R.id.room_image)).setImageResource(sceneImages[position].getRes());
        ((TextView)holder.itemView.findViewById(R.id.room_name)).setText(sceneImages[position].getName());

        holder.itemView.setOnClickListener( (view)-> {
            // Passes the position the row had when bound, an index into sceneImages, not the image
            // itself.
            listener.invoke(position) ;
        }) ;
    }


    @Override
    public SceneImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_image_item, parent, false);
        return new SceneImageViewHolder(view);
    }

    public final class SceneImageViewHolder extends RecyclerView.ViewHolder {

        public SceneImageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final Function1<Integer,Unit> getListener() {
        return listener;
    }

    public final SceneAddEditFragment.SceneImage[] getSceneImages() {
        return sceneImages;
    }

    /**
     * Replaces the array without notifying; call notifyDataSetChanged afterwards for the rows to
     * redraw.
     */
    public final void setSceneImages(SceneAddEditFragment.SceneImage[] sceneImages) {
        this.sceneImages = sceneImages;
    }

}
