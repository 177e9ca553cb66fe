package com.syroza.internetofthings.views.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import com.syroza.internetofthings.R

/**
 * Tablet side navigation: one row (icon and label) for each item of bottom_navigation_menu, in its
 * order. A tap selects the row and reports its position; the labels fade with the sliding pane.
 */
class SideNavigation @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var onItemSelectedListener: ((Int) -> Unit)? = null
    private var selected = -1

    init {
        orientation = VERTICAL
        @SuppressLint("RestrictedApi")
        val menu = MenuBuilder(context)
        MenuInflater(context).inflate(R.menu.bottom_navigation_menu, menu)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            val row = LayoutInflater.from(context).inflate(R.layout.side_navigation_item, this, false)
            row.findViewById<ImageView>(R.id.side_nav_icon).setImageDrawable(item.icon)
            row.findViewById<TextView>(R.id.side_nav_label).text = item.title
            row.setOnClickListener {
                setSelection(i)
                onItemSelectedListener?.invoke(i)
            }
            addView(row)
        }
    }

    fun setOnItemSelectedListener(listener: (Int) -> Unit) {
        onItemSelectedListener = listener
    }

    fun setSelection(position: Int) {
        selected = position
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == position
        }
    }

    fun setLabelAlpha(alpha: Float) {
        for (i in 0 until childCount) {
            getChildAt(i).findViewById<TextView>(R.id.side_nav_label).alpha = alpha
        }
    }
}
