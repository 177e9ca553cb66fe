package com.syroza.internetofthings.views.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Recycler View that automatically adjusts it's number of columns based on the set @columnWidth attribute
 */
class AutofitRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Column width value specifying how wide a column should be
     */
    var columnWidth = -1

    //Initialize turning xml value into the pixel value it represents
    init {
        // Only set when inflated from XML. A dialog built in code keeps -1, so spanCount is never
        // changed unless columnWidth is assigned.
        if (attrs != null) {

            // specifies the value to look for in the xml (android:columnWidth)
            val attrsArray = intArrayOf(android.R.attr.columnWidth)

            // get the actual value from the xml
            val array = context.obtainStyledAttributes(attrs, attrsArray)

            //get the pixel value of the dimension(width) at index 0, -1 if it is not set
            columnWidth = array.getDimensionPixelSize(0, -1)

            // recycle array
            array.recycle()
        }
    }

    //when the RecyclerView gets measured
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        //call the measure method of super()
        super.onMeasure(widthSpec, heightSpec)

        //verify that the layoutManager is of type gridLayoutManager and columnWidth has a positive value
        val manager = layoutManager
        // Runs after super.onMeasure so measuredWidth is known. A columnWidth of 0 or less leaves
        // spanCount alone and avoids dividing by zero. Example: 1080px / 300px gives 3 columns,
        // and a width under 300px is clamped to 1.
        if (manager is GridLayoutManager && columnWidth > 0) {

            // set the number of columns by checking how many columns can fit into the measured width
            val spanCount = Math.max(1, measuredWidth / columnWidth)

            // set GridLayoutManagers span count to the calculated Value
            (manager as GridLayoutManager).spanCount = spanCount
        }
    }
}
