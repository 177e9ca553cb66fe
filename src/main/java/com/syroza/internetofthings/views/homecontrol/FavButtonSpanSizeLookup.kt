package com.syroza.internetofthings.views.homecontrol

import androidx.recyclerview.widget.GridLayoutManager

class FavButtonSpanSizeLookup(private val favButtons: List<String>) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // An exact match is required, and a position outside favButtons throws.
            return if(favButtons[position] == "AC temp")
                2 // AC temperature card spans two columns
            else
                1
        }
    }
