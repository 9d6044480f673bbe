/*
 * Phone-and-code login form that checks only input lengths and passes the strings to UserRequest.
 * Tapping the backdrop view (main) or the close button hides it.
 */
package net.caltano.pig.account;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseFragment;

public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener {
    private EditText codeInput;
    private EditText phoneInput;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phone;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.main).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.get_code).setOnClickListener(this);
        view.findViewById(R.id.submit).setOnClickListener(this);
        this.phoneInput = view.findViewById(R.id.phone);
        this.codeInput = view.findViewById(R.id.code);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main || id == R.id.close) {
            hide();
        } else if (id == R.id.get_code) {
            Editable phone = this.phoneInput.getEditableText();
            // Only the length is checked, so any 11 characters pass, digits or not, and the code
            // request is sent with them exactly as typed.
            if (phone.length() == 11) {
                new UserRequest(getContext()).requestLoginCode(phone.toString());
            } else {
                showToast("请输入11位手机号码");
            }
        } else if (id == R.id.submit) {
            Editable phone = this.phoneInput.getEditableText();
            Editable code = this.codeInput.getEditableText();
            // The phone is validated before the code, so a bad number shows its toast even when
            // the code is also wrong; a code must be exactly 4 characters.
            if (phone.length() != 11) {
                showToast("请输入11位手机号码");
            } else if (code.length() != 4) {
                showToast("请输入4位验证码");
            } else {
                new UserRequest(getContext()).loginWithPhone(phone.toString(), code.toString());
            }
        }
    }
}
