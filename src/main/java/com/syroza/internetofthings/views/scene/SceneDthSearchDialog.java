/*
 * Lets the user search the channel string pairs that DatabaseManager returns for a brand, and pick
 * one. The constructor loads the full list once and copies it into filteredChannels. Each edit of
 * the search field rebuilds filteredChannels from the full list and makes the inner adapter
 * rebind. The adapter reads filteredChannels and searchString to draw and highlight the rows.
 * Tapping a row passes its two strings to selectedListener, hides the keyboard and dismisses the
 * dialog; the back arrow only hides the keyboard and dismisses.
 */
package com.syroza.internetofthings.views.scene;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.utility.KeyboardUtil;
import com.syroza.internetofthings.utility.KeyboardUtilKt;
import com.syroza.internetofthings.utility.TextFieldExtensionsKt;
import com.syroza.internetofthings.utility.ThemeUtils;
import com.syroza.internetofthings.views.customviews.ContextExtKt;
import com.syroza.internetofthings.views.customviews.StyleWithForegroundColorSpan;

import kotlin.Pair;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.jvm.functions.Function2;

import kotlin.text.StringsKt;

public final class SceneDthSearchDialog extends Dialog {

    /**
     * Full, unfiltered list, loaded once per dialog; every search starts from it, so deleting
     * search text brings rows back.
     */
    private final ArrayList<Pair<String,String>> channelList ;
    /**
     * Rows now shown; the adapter's count, binding and clicks all index into this list, which each
     * search replaces rather than edits.
     */
    private List<Pair<String,String>> filteredChannels ;


    private final Function2<String,String,Unit> selectedListener ;

    public final Function2<String,String,Unit> getSelectedListener(){
        return selectedListener ;
    }

    /**
     * Last search text, shared with getSpannable; it starts empty, and an empty string matches
     * every channel.
     */
    private String searchString = "" ;
    public SceneDthSearchDialog(Context context, String brand, Function2<?super String,?super String,Unit>  selectedListener) {
        super(context,ThemeUtils.Companion.getThemeRes(context));
        // Unchecked cast from the wildcard type; it holds because the only call to invoke here
        // passes two Strings.
        this.selectedListener = (Function2<String,String,Unit>) selectedListener ;
        // The database read runs here, on the thread that builds the dialog, before onCreate.
        channelList = new DatabaseManager(context).getDthChannelList(brand) ;
        Log.e("dth==", " cahnnelList ="+channelList.size()) ;
        // A copy, so filtering never touches channelList; the dialog opens showing every channel.
        filteredChannels = new ArrayList<>(channelList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dth_search_dialog);
        if(getWindow()!=null)
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if(getWindow()!=null)
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        ((RecyclerView)findViewById(R.id.dth_search_result)).setAdapter(new ChannelSearchAdapter());
        ((RecyclerView)findViewById(R.id.dth_search_result)).setLayoutManager(new LinearLayoutManager(getContext()));

        TextFieldExtensionsKt.setUpWithClearField(findViewById(R.id.search_field),findViewById(R.id.search_clear_field)) ;

        // Focus the field before showing the keyboard so typing goes straight into it.
        findViewById(R.id.search_field).requestFocus();
        KeyboardUtilKt.showKeyboard(findViewById(R.id.search_field));

        Dialog dialog=this ;
        ((EditText)findViewById(R.id.search_field)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Kept in the field because getSpannable reads it later, while rows bind.
                searchString = String.valueOf(s) ;
                // keep channels whose number or name contains the search text, ignoring case
                filteredChannels = new ArrayList<>(channelList).stream().filter(item -> StringsKt.contains(item.getFirst(),searchString,true) || StringsKt.contains(item.getSecond(),searchString,true)).collect(Collectors.toList()) ;
                // The full rebind also refreshes the position each row's click handler captures,
                // so a tap maps to the filtered list now shown.
                if(findViewById(R.id.dth_search_result)!=null)if(((RecyclerView)findViewById(R.id.dth_search_result))!=null)if(((RecyclerView)findViewById(R.id.dth_search_result)).getAdapter()!=null)((RecyclerView)findViewById(R.id.dth_search_result)).getAdapter().notifyDataSetChanged();
            }
        });

        // The keyboard is hidden first, while the dialog still has a focused view to pass.
        findViewById(R.id.back_arrow).setOnClickListener((view)->{
            KeyboardUtil.Companion.dismissKeyboard(dialog.getCurrentFocus());
            dialog.dismiss();
        });




    }


    /**
     * Inner, not static, because it reads the dialog's filteredChannels, searchString and listener
     * directly.
     */
    public final  class ChannelSearchAdapter extends RecyclerView.Adapter<com.syroza.internetofthings.views.scene.SceneDthSearchDialog.ChannelSearchAdapter.ChannelSearchViewHolder> {

        // highlights the first case-insensitive match of the search text
        private final SpannableString getSpannable(String def){
            SpannableString spannableString = new SpannableString(def) ;
            // Example: searchString "sp" in "ESPN" gives start 1 and end 3, so "SP" is styled; no
            // match gives -1 and the text stays plain. With an empty search, start is 0 and end
            // equals start.
            int start =  StringsKt.indexOf(def,searchString,0,true) ;
            if (start>=0) {
                int end = start + searchString.length() ;
                Context context = getContext();
                int color = ContextExtKt.getThemeColor(context, R.attr.searchHighlight);
                spannableString.setSpan(new StyleWithForegroundColorSpan(color, Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            return spannableString ;
        }

        @Override

        public int getItemCount() {
            return filteredChannels.size();
        }

        @Override

        public void onBindViewHolder(ChannelSearchViewHolder holder, int position) {


            ((TextView)holder.itemView.findViewById(R.id.channel_number)).setText(getSpannable(filteredChannels.get(position).getFirst()));

            ((TextView)holder.itemView.findViewById(R.id.channel_name)).setText(getSpannable(filteredChannels.get(position).getSecond()));


            holder.itemView.setOnClickListener( (view)-> {
                // Reports the tapped row of the filtered list, first string then second, before
                // closing.
                SceneDthSearchDialog.this.getSelectedListener().invoke(filteredChannels.get(position).getFirst(),filteredChannels.get(position).getSecond()) ;
                KeyboardUtil.Companion.dismissKeyboard(SceneDthSearchDialog.this.getCurrentFocus());
                ((SceneDthSearchDialog)(SceneDthSearchDialog.this)).dismiss();
            }) ;
        }

        @Override

        public ChannelSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for its layout params but not attached; RecyclerView
            // attaches it.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.search_channel_item, parent, false);
            return new ChannelSearchViewHolder(view);
        }

        public final  class ChannelSearchViewHolder extends RecyclerView.ViewHolder {

            public ChannelSearchViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
