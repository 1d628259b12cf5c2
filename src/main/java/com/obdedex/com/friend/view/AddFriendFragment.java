/*
 * Shows a dialog asking to add one user as a friend and sends that request. onViewCreated reads
 * the target AddressFriend from the arguments and shows its avatar and name. It also pre-fills an
 * editable greeting and ties the button's enabled state to that text. Tapping the button sends an
 * AddFriendRequest with the target's uid and the typed words. The reply comes back through
 * onSuccess or onError, which post or toast the outcome and usually close the dialog.
 */
package com.obdedex.com.friend.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.common.fragment.BaseDialogFragment;
import com.obdedex.com.friend.api.AddFriendRequest;
import com.obdedex.com.friend.model.AddressFriend;
import com.obdedex.com.friend.model.Status;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;

import org.greenrobot.eventbus.EventBus;

public class AddFriendFragment extends BaseDialogFragment implements View.OnClickListener, BaseLoader.ResultCallback<Status> {

    private View rootView;
    private EditText wordEdit;
    /**
     * Set in onViewCreated; onClick reads its uid, so a click depends on onViewCreated having run
     * first.
     */
    private AddressFriend friend;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_friend, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Callers must put an AddressFriend under the "data" key, because every later step in this
        // method reads friend.
        friend = args.getParcelable("data");
        //返回
        rootView.findViewById(R.id.image_back).setOnClickListener(this);

        ImageView image_head = (ImageView) rootView.findViewById(R.id.image_head);
        wordEdit = (EditText) rootView.findViewById(R.id.edit_word);
        // With no thumbnail URL a bundled icon is picked by gender: only the exact string "male"
        // gives the boy icon, and any other value gives the girl icon.
        if (TextUtils.isEmpty(friend.getThumb())) {
            if (friend.getGender().equals("male")) {
                image_head.setImageResource(R.drawable.ic_boy_v2);
            } else {
                image_head.setImageResource(R.drawable.ic_girl_v2);
            }
        } else {
            ImageLoaderFactory.get(getContext()).display(friend.getThumb(), image_head);
        }
        TextView text_add_friend = (TextView) rootView.findViewById(R.id.text_add_friend);
        // The title is three pieces joined in order: the "add" string, the friend's name, then the
        // "as friend" string.
        text_add_friend.setText(getString(R.string.add) + friend.getName() + getString(R.string.text_as_friend));

        wordEdit = (EditText) rootView.findViewById(R.id.edit_word);
        // The greeting ends with the logged-in user's nickname, so this needs an active user
        // session.
        wordEdit.setText(getString(R.string.text_hello) + ApiManager.getUserSession().getUser().getNickname());
        final Button btn_add = (Button) rootView.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        // The watcher is attached after the greeting is set, so the button's starting state comes
        // from the layout; after any edit the button is enabled and green only while the text is
        // non-empty.
        wordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wordEdit.getText().length() > 0) {
                    btn_add.setEnabled(true);
                    btn_add.setBackgroundResource(R.drawable.bg_add_friend_green);
                } else {
                    btn_add.setEnabled(false);
                    btn_add.setBackgroundResource(R.drawable.bg_add_friend_gray);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                dismiss();
                break;
            case R.id.btn_add:
                StatUtil.trackEvent(null, "EVENT_CLICK_ADDFRIEND_SENAPPLICATION");
                String word = wordEdit.getText().toString();
                AddFriendRequest request = new AddFriendRequest();
                request.setUserId(friend.getUid());
                // The words sent are the field's full current text, including the pre-filled
                // greeting if the user left it unchanged.
                request.setWords(word);
                // The result comes back to this fragment through onSuccess or onError.
                request.load(this);
                break;
        }
    }

    @Override
    public void onSuccess(Status status) {
        // Every successful response is posted to the EventBus before ret is checked, so
        // subscribers see all return codes.
        EventBus.getDefault().post(status);
        // A ret of 0 shows the send_req_success toast and a ret of 1 shows add_success, and both
        // close the dialog; any other ret leaves it open with no toast.
        if(status.getRet()==0) {
            ToastUtil.show(null, R.string.send_req_success);
            dismiss();
        }
        if(status.getRet()==1) {
            ToastUtil.show(null, R.string.add_success);
            dismiss();
        }
    }

    @Override
    public void onError(int status, String msg) {
        // Every error, whatever its status or message, shows the same add_fail toast and closes
        // the dialog.
        ToastUtil.show(null, R.string.add_fail);
        dismiss();
    }
}
