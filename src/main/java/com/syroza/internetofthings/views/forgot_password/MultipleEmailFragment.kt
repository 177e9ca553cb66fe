package com.syroza.internetofthings.views.forgot_password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.syroza.internetofthings.R
import com.syroza.internetofthings.views.customviews.ButtonView

/**
 * [MultipleEmailFragment]
 * Shown when the entered mobile number belongs to several accounts: the user picks the email
 * whose password is reset, and the OTP goes out for that account.
 */
class MultipleEmailFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_multiple_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val emailList = requireArguments().getStringArray("email_list")!!
        val mobile = requireArguments().getString("mobile")!!

        val emailGroup = requireView().findViewById<RadioGroup>(R.id.email_radio_group)
        for (email in emailList) {
            val emailButton = RadioButton(requireContext())
            emailButton.text = email
            emailGroup.addView(emailButton)
        }

        // Next button listener: the chosen account goes on to the OTP step
        requireView().findViewById<ButtonView>(R.id.me_next_button).setOnClickListener {
            val chosen = emailGroup.findViewById<RadioButton>(emailGroup.checkedRadioButtonId)
            if (chosen != null) {
                val args = OtpFragmentArgs(mobile = mobile, isEmail = false, email = chosen.text.toString())
                findNavController().navigate(R.id.action_multipleEmailFragment_to_otpFragment, args.toBundle())
            }
        }
    }
}
