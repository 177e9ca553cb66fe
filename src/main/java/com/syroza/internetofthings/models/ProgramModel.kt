/*
 * Holds one program guide entry: channel, program name, category, synopsis, times and image link.
 */
package com.syroza.internetofthings.models

data class ProgramModel(
        var mProgramDate: String = "",
        var mCategory: Int = 0,
        var mChannelName: String = "",
        var mProgramName: String = "",
        var mStartTime: String = "",
        var mEndTime: String = "",
        var mSynopsis: String = "",
        var mActualStartTime: String = "",
        var mActualEndTime: String = "",
        var mIsCurrent: String = "",
        var mStartMili: Long = 0,
        var mEndMili: Long = 0,
        var guide_categories: String = "",
        var url: String = "",
        var epgThumbnailImageURL: String = "",
        var genre: String = "")
