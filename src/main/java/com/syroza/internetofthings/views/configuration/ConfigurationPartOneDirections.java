/*
 * Navigation directions for going from the connect-to-hotspot screen to the Wi-Fi details screen
 * with a Master model. Companion's factory wraps the model in an action that reports the
 * navigation action id. The action packs the model into a Bundle under the key "model". Equality
 * and hashing depend only on the model, so two actions with equal models compare equal.
 */
package com.syroza.internetofthings.views.configuration;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.models.Master;

import java.io.Serializable;
import java.util.Objects;

public final class ConfigurationPartOneDirections {
  public static final Companion Companion = new Companion();

  private ConfigurationPartOneDirections() {}

  public static final class ActionConnectToHotspotFragmentToWifiDetailsFragment implements NavDirections {
    public final Master model;
    public final int actionId;

    public ActionConnectToHotspotFragmentToWifiDetailsFragment(Master model) {
      this.model = model;
      // The action id is fixed for every instance; only the model varies between actions.
      this.actionId = R.id.action_connectToHotspotFragment_to_wifiDetailsFragment;
    }

    @Override
    public int getActionId() {
      return actionId;
    }

    @Override
    public Bundle getArguments() {
      Bundle result = new Bundle();
      // The Master class decides the bundle method at run time, Parcelable first and then
      // Serializable. A class that is neither throws UnsupportedOperationException when the
      // arguments are requested, not when the action is built.
      if (Parcelable.class.isAssignableFrom(Master.class)) {
        result.putParcelable("model", (Parcelable) (Object) this.model);
      } else if (Serializable.class.isAssignableFrom(Master.class)) {
        result.putSerializable("model", (Serializable) (Object) this.model);
      } else {
        throw new UnsupportedOperationException(Master.class.getName() +
            " must implement Parcelable or Serializable or must be an Enum.");
      }
      return result;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) {
        return true;
      }
      if (!(other instanceof ActionConnectToHotspotFragmentToWifiDetailsFragment)) {
        return false;
      }
      ActionConnectToHotspotFragmentToWifiDetailsFragment action =
          (ActionConnectToHotspotFragmentToWifiDetailsFragment) other;
      // Objects.equals lets two actions whose models are both null compare equal.
      return Objects.equals(model, action.model);
    }

    @Override
    public int hashCode() {
      // hashCode is called on model directly, so an action must hold a non-null model to be
      // hashed.
      return model.hashCode();
    }

    @Override
    public String toString() {
      return "ActionConnectToHotspotFragmentToWifiDetailsFragment(model=" + model + ")";
    }
  }

  public static final class Companion {
    private Companion() {}

    public final NavDirections actionConnectToHotspotFragmentToWifiDetailsFragment(Master model) {
      return new ActionConnectToHotspotFragmentToWifiDetailsFragment(model);
    }
  }
}
