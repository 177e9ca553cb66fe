package com.syroza.internetofthings.views.customviews

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R

/**
 * Lists a remote's input sources; tapping one hands its name to the listener and closes the
 * dialog.
 */
class RemoteInputDialog(context: Context,
                        private val inputs: List<String>,
                        private val resultListener: ResultListener) : Dialog(context) {

    fun interface ResultListener {
        fun onDone(result: String)
    }

    init {
        setContentView(R.layout.remote_input_dialog_layout)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<RecyclerView>(R.id.input_list).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.input_list).adapter = InputAdapter()
    }

    inner class InputAdapter : RecyclerView.Adapter<InputAdapter.InputViewHolder>() {
        inner class InputViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InputViewHolder =
            InputViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.remote_input_item, parent, false))

        override fun onBindViewHolder(holder: InputViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.input_name).text = inputs[position]
            holder.itemView.setOnClickListener {
                resultListener.onDone(inputs[holder.adapterPosition])
                dismiss()
            }
        }

        override fun getItemCount(): Int = inputs.size
    }
}
