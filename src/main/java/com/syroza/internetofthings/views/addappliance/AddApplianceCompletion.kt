/*
 * Finishes adding an appliance as a no-argument callback: it updates the record's name and flags,
 * saves it locally, refreshes the list, pushes the change to DynamoDB and shows a confirmation
 * snackbar.
 */
package com.syroza.internetofthings.views.addappliance

import com.syroza.internetofthings.R
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.views.homecontrol.HomeActivity

class AddApplianceCompletion(
  private val data: ApplianceData,
  private val fragment: ApplianceListFragment,
  private val adapter: ApplianceListFragment.ApplianceListAdapter
) : () -> Unit {

  override fun invoke() {
    // Update data object
    data.applianceName = "NA"
    // Sets the first two flag characters to '1' and keeps the third, e.g. "005" becomes "115";
    // throws if flagStatus has fewer than three characters.
    data.flagStatus = "11" + data.flagStatus[2]

    // Update local DB
    fragment.db.upsertApplianceData(data)

    fragment.db.updateFlagForApplianceSerialNumber(data.serialNumber, 0, '1')

    adapter.notifyDataSetChanged()

    // Update dynamo DB
    val instantUpdateController = InstantUpdateController(fragment.activity!!.applicationContext)
    instantUpdateController.updateDynamoDbModuleeTable(data.serialNumber, data.applianceId)
    (fragment.activity as HomeActivity?)?.showSnackBar(fragment.getString(R.string.channel_added_successfully))
  }
}
