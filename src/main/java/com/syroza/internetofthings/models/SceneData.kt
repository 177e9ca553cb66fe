/*
 * Holds one scene's settings as mutable properties, with "NA", empty ids or zero when unset.
 */
package com.syroza.internetofthings.models

data class SceneData (

     var sceneId: String = "",
     var name: String = "NA",
     var image: String= "NA",
     var applianceStatus: String = "NA",
     var serialNumber: String = "NA",
      var flagStatus: String = "NA",
     var applianceId: String = "",
     var favourite: Int = 0

)
