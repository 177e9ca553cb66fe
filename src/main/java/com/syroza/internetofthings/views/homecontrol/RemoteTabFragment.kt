/*
 * Shows the stored appliances as a list of remote-control tabs, one row per appliance with a theme
 * icon chosen by its type and its name. When the view is created, the fragment loads two result
 * sets from DatabaseManager into a shared list and picks the first appliance to highlight. It then
 * attaches an inner adapter that reads that list and marks one highlighted row.
 */
package com.syroza.internetofthings.views.homecontrol

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.views.customviews.getThemeResId

class RemoteTabFragment : Fragment() {
    /**
     * The list outlives view recreation, so it is cleared before each reload. The adapter reads it
     * by index.
     */
    private val applianceList: ArrayList<ApplianceData> = arrayListOf()

    /**
     * This holds the id of the appliance to highlight first. The adapter compares each bound row's
     * applianceId against it.
     */
    private var clickedApplianceId = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_remote_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dbHandler = DatabaseManager(context!!)

        applianceList.clear()
        // The two queries differ only in their second argument. Their results are appended in
        // order, so rows from the first query come before those of the second.
        applianceList.addAll(dbHandler.getAppliancesDataFromRoomTimestamp("0000000000", "WR", false, "", false)
        )
        applianceList.addAll(dbHandler.getAppliancesDataFromRoomTimestamp("0000000000", "WL", false, "", false)
        )

        // The first loaded appliance becomes the initial highlight. With no appliances, the
        // fallback is stored and no row is ever bound.
        clickedApplianceId = applianceList.firstOrNull()?.applianceId ?: ""

        requireView().findViewById<RecyclerView>(R.id.remote_tab_list).adapter = RemoteTabAdapter()
        requireView().findViewById<RecyclerView>(R.id.remote_tab_list).layoutManager = LinearLayoutManager(context!!)
    }

    inner class RemoteTabAdapter: RecyclerView.Adapter<RemoteTabAdapter.RemoteTabViewHolder>() {
        /**
         * This is the adapter position of the highlighted row; -1 means no row has matched yet.
         */
        private var selected = -1

        override fun getItemCount(): Int {
            return applianceList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RemoteTabViewHolder {
            return RemoteTabViewHolder(layoutInflater.inflate(R.layout.remote_tab_item, parent, false))
        }

        override fun onBindViewHolder(holder: RemoteTabViewHolder, position: Int) {
            holder.itemView.run {
                val data = applianceList[position]

                // Only the first bound row whose id matches sets selected, because once it leaves
                // -1 the guard skips every later match.
                if (selected == -1 && data.applianceId == clickedApplianceId)
                    selected = position

                // Any type not listed leaves the icon as it was. A null theme lookup passes 0 to
                // setImageResource.
                when(data.applianceType) {
                    "PROJECTOR" -> findViewById<ImageView>(R.id.applianceIcon)
                            .setImageResource(getThemeResId(R.attr.projectorIcon) ?: 0)
                    "TV" -> findViewById<ImageView>(R.id.applianceIcon)
                            .setImageResource(getThemeResId(R.attr.tvIcon) ?: 0)
                    "HOME THEATRE" -> findViewById<ImageView>(R.id.applianceIcon)
                            .setImageResource(getThemeResId(R.attr.homeTheatreIcon) ?: 0)
                    "DVD/BD PLAYER" -> findViewById<ImageView>(R.id.applianceIcon)
                            .setImageResource(getThemeResId(R.attr.dvdPlayerIcon) ?: 0)
                    "DTH" -> findViewById<ImageView>(R.id.applianceIcon)
                            .setImageResource(getThemeResId(R.attr.dthIcon) ?: 0)
                    "AC" -> findViewById<ImageView>(R.id.applianceIcon)
                            .setImageResource(getThemeResId(R.attr.acIcon) ?: 0)
                }
                findViewById<TextView>(R.id.applianceName).text = data.applianceName
                // Only the row at the selected position shows the marker; every other row hides it
                // with GONE.
                findViewById<View>(R.id.selectedView).visibility = (if (selected == position) View.VISIBLE else View.GONE)

                setOnClickListener {
                    selected = holder.adapterPosition
                    when (data.applianceType) {
                        "PROJECTOR" -> ProjectorRemoteFragment()
                        "TV" -> TvRemoteFragment()
                        "HOME THEATRE" -> HomeTheatreRemoteFragment()
                        "DVD/BD PLAYER" -> DVDRemoteFragment()
                        "DTH" -> DthRemoteFragment()
                        "AC" -> AcRemoteFragment()
                        else -> AcRemoteFragment()
                    }
                }
            }
        }

        inner class RemoteTabViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    }
}
