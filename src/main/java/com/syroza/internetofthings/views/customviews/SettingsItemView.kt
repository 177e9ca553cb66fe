/*
 * A settings row that reads its title, description, icon, expandability and four colours from XML
 * attributes and can expand to show a list of choices. Toggling the drop-down checkbox, or tapping
 * the row when it is expandable, animates the header colour, hides or shows the bottom line,
 * expands or collapses the expandable section and reports the new state to expansionListener.
 * Callers supply the choices through setDropDownItemsList, which installs a fresh inner adapter.
 * That adapter reads the outer view's list, active flag and colours directly, and a tapped row is
 * reported through the listener from setOnItemSelectedListener.
 */
package com.syroza.internetofthings.views.customviews

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import kotlinx.android.synthetic.main.settings_drop_down_item.view.*
import kotlinx.android.synthetic.main.settings_item_view_layout.view.*
import net.cachapa.expandablelayout.ExpandableLayout

class SettingsItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var titleText: String? = null
    private var descriptionText: String? = null
    private var icon: Drawable? = null
    private var isExpandable: Boolean = false
    private var isDescriptionVisible: Boolean = false
    /**
     * Each colour defaults to Color.TRANSPARENT when its attribute is absent, so unset colours
     * paint nothing.
     */
    private var normalHeaderColor: Int = 0
    private var expandedHeaderColor: Int = 0
    private var expandedContentColor: Int = 0
    private var selectedBackgroundColor: Int = 0
    /**
     * setDropDownItemsList stores the caller's list reference, so the adapter reads that same
     * object.
     */
    private var dropDownItemsList = ArrayList<String>()
    private var onItemSelectedListener: ((position: Int, itemText: String) -> Unit)? = null

    /**
     * Read by setActive and by the adapter's bind; while false, every bind resets the adapter's
     * selection to -1.
     */
    private var active = false

    /**
     * The selected colour wins while active. Otherwise the header colour follows
     * settings_expandable.isExpanded(). Rebinding the list lets the adapter apply or clear its selection
     * for the new state.
     */
    private fun setActive(active: Boolean) {
        this.active = active
        setBackgroundColor(
            if (active) selectedBackgroundColor else {
                if (settings_expandable.isExpanded()) expandedHeaderColor else normalHeaderColor
            }
        )
        if (isExpandable) settings_items_list?.adapter?.notifyDataSetChanged()
    }

    init {
        // The typed array is recycled only at the end of init, after every attribute has been
        // read.
        val attributeTypedArray = context.obtainStyledAttributes(
            attrs, R.styleable.SettingsItemView, defStyleAttr, 0
        )
        // Must run before any child view is touched, because the synthetic accessors look the
        // children up inside this view.
        inflate(context, R.layout.settings_item_view_layout, this)
        // Attribute indices within R.styleable.SettingsItemView
        titleText = attributeTypedArray.getString(R.styleable.SettingsItemView_settingsTitle)
        descriptionText = attributeTypedArray.getString(R.styleable.SettingsItemView_settingsDescription)
        icon = attributeTypedArray.getDrawable(R.styleable.SettingsItemView_settingsIcon)
        // isExpandable defaults to false and isDescriptionVisible to true when the attributes are
        // missing.
        isExpandable = attributeTypedArray.getBoolean(R.styleable.SettingsItemView_settingsIsExpandable, false)
        isDescriptionVisible = attributeTypedArray.getBoolean(R.styleable.SettingsItemView_settingsIsDescriptionVisible, true)
        normalHeaderColor = attributeTypedArray.getColor(R.styleable.SettingsItemView_settingsNormalHeaderColor,
            Color.TRANSPARENT
        )
        expandedHeaderColor = attributeTypedArray.getColor(R.styleable.SettingsItemView_settingsExpandedHeaderColor,
            Color.TRANSPARENT
        )
        expandedContentColor = attributeTypedArray.getColor(R.styleable.SettingsItemView_settingsExpandedContentColor,
            Color.TRANSPARENT
        )
        selectedBackgroundColor = attributeTypedArray.getColor(R.styleable.SettingsItemView_settingsSelectedBackgroundColor,
            Color.TRANSPARENT
        )
        settings_title_text.text = titleText
        settings_description_text.text = descriptionText
        settings_description_text.visibility = if (isDescriptionVisible) View.VISIBLE else View.GONE
        settings_icon.setImageDrawable(icon)
        settings_drop_down.visibility = if (isExpandable) View.VISIBLE else View.GONE
        settings_items_list.setBackgroundColor(expandedContentColor)
        this.setBackgroundColor(normalHeaderColor)

        // The checked state stands for the expanded state, and each toggle animates between the
        // two header colours in the matching direction.
        settings_drop_down.setOnCheckedChangeListener { checkBox, isChecked ->

            if (isChecked) {
                animateBackgroundColor(normalHeaderColor, expandedHeaderColor)
                // The divider is hidden before expanding and shown again only after the collapse
                // has started.
                bottom_line.visibility = View.GONE
                settings_expandable.expand(true)
            } else {
                animateBackgroundColor(expandedHeaderColor, normalHeaderColor)
                settings_expandable.collapse(true)
                bottom_line.visibility = View.VISIBLE
            }
            // Fires on every toggle, whether it came from the checkbox or from a row tap.
            expansionListener?.invoke(isChecked)
        }
        // A non-expandable row hides both the checkbox and the expandable section.
        settings_expandable.visibility = if (isExpandable) View.VISIBLE else View.GONE

        // The row tap goes through performClick, which flips the checkbox and so runs the same
        // listener as a direct checkbox tap.
        if (isExpandable) setOnClickListener { settings_drop_down.performClick() }

        attributeTypedArray.recycle()
    }

    /**
     * ArgbEvaluator blends each colour channel separately, for example from transparent to the
     * expanded header colour, using the animator's default duration.
     */
    private fun animateBackgroundColor(fromColor: Int, toColor: Int) {
        ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor).apply {
            addUpdateListener { valueAnimator ->
                this@SettingsItemView.setBackgroundColor(valueAnimator.animatedValue as Int)
            }
            start()
        }
    }

    /**
     * Changes only the text, so a description hidden by the attribute stays hidden.
     */
    fun setDescriptionText(text: String) {
        settings_description_text.text = text
    }

    var expansionListener: ((isExpanded: Boolean) -> Unit)? = null

    /**
     * Returns this so the call can be chained with setDropDownItemsList in either order, because
     * the listener field is read only at click time.
     */
    fun setOnItemSelectedListener(itemSelectedListener: (position: Int, itemText: String) -> Unit): SettingsItemView {
        onItemSelectedListener = itemSelectedListener
        return this
    }

    fun setDropDownItemsList(dropDownItems: ArrayList<String>): SettingsItemView {
        dropDownItemsList = dropDownItems
        // Each call creates a new adapter, so any earlier selection is lost.
        settings_items_list.adapter = SettingsDropDownAdapter()
        settings_items_list.layoutManager = LinearLayoutManager(context)
        return this
    }

    inner class SettingsDropDownAdapter
        : RecyclerView.Adapter<SettingsDropDownAdapter.SettingsDropDownItem>() {

        // -1 means no row is selected.
        var selected = -1
        override fun getItemCount() = dropDownItemsList.size

        override fun onBindViewHolder(holder: SettingsDropDownItem, position: Int) {
            holder.itemView.item_text.text = dropDownItemsList[position]
            // If the view is inactive, tapping row 2 sets selected to 2, but the rebind that
            // follows puts it back to -1, so a highlight appears only while active.
            if (active) {
                if (selected == position)
                    holder.itemView.setBackgroundColor(selectedBackgroundColor)
            } else selected = -1

            holder.itemView.setOnClickListener {
                // adapterPosition is read when the tap happens, and the full rebind moves the
                // highlight to that row.
                selected = holder.adapterPosition
                this.notifyDataSetChanged()
                // Reports the position captured when this row was bound, together with its text.
                onItemSelectedListener?.invoke(position, dropDownItemsList[position])
            }
        }

        // The row is inflated against the parent for layout params but not attached, because
        // RecyclerView attaches it.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SettingsDropDownItem(
                LayoutInflater.from(context).inflate(R.layout.settings_drop_down_item, parent, false)
            )

        // Holds no view references; bind reaches item_text through the synthetic accessor on
        // itemView.
        inner class SettingsDropDownItem(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
