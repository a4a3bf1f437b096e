/*
 * Lets the current user edit their display name, gender and avatar. Tapping the avatar opens an
 * image picker; a valid pick goes to the crop activity, and onActivityResult puts the cropped
 * image in the avatar view and keeps its URI. Done checks that the name is not empty, then either
 * uploads the profile with the cropped avatar or, with no new avatar, saves the user only when the
 * name or gender changed. Every exit goes through finishWithResult, which reports to the result
 * listener and then removes the fragment.
 */
package com.fennolor.art.studio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cas.emoji.background.editor.R;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.utils.AppUtils;
import com.fennolor.art.studio.community.adapter.GenderAdapter;
import com.fennolor.art.studio.time.AppSession;
import com.fennolor.art.studio.ui.ProfileRepository;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfileEditFragment extends Fragment {
    private FragmentActivity activity;

    private OnResultListener resultListener;
    /**
     * Set only after a successful crop; while it is non-null, Done uploads the profile with this
     * image instead of doing the plain update.
     */
    private Uri croppedAvatarUri;
    private ImageView avatarView;
    private EditText displayNameEditText;

    /**
     * Notifies the listener before the removal, so the listener runs while the fragment is still
     * added; the return value is always true.
     */
    private boolean finishWithResult(final boolean success) {
        if (resultListener != null) {
            resultListener.onResult(success);
        }
        closeFragment();
        return true;
    }

    private void startCrop(Uri source) {
        // Crop output always goes to the same cache file, replacing any earlier crop.
        Uri croppedUri = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
        Intent croppedIntent = new Intent();
        croppedIntent.setData(source);
        croppedIntent.putExtra(MediaStore.EXTRA_OUTPUT, croppedUri);
        // Equal aspect values ask the crop screen for a square image.
        croppedIntent.putExtra("aspect_x", 1);
        croppedIntent.putExtra("aspect_y", 1);
        croppedIntent.setClass(activity, CropImageActivity.class);
        // Started from the fragment, so the result returns to this fragment's onActivityResult
        // with REQUEST_CROP.
        startActivityForResult(croppedIntent, Crop.REQUEST_CROP);
    }

    // Spinner positions 0 and 1 map to gender codes 1 and 2
    private void saveGender(int position) {
        // Any other position, such as 2 for the Gender placeholder, leaves the stored code
        // unchanged.
        if (position == 0) {
            AppSession.currentUser.gender = 1;
        } else if (position == 1) {
            AppSession.currentUser.gender = 2;
        }
    }

    private void onCropResult(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            croppedAvatarUri = Crop.getOutput(result);
            // Clearing first forces a reload; the crop always writes to the same URI, and
            // ImageView skips setImageURI when the URI is unchanged.
            avatarView.setImageURI(null);
            avatarView.setImageURI(croppedAvatarUri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(activity, "Cannot crop image", Toast.LENGTH_SHORT).show();
        }
    }

    public static ProfileEditFragment newInstance(int viewId) {
        Bundle args = new Bundle();
        args.putSerializable("layoutid", viewId);
        ProfileEditFragment fragment = new ProfileEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image is cropped only after passing the validity check; a cancelled pick does
        // nothing.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            Uri contentUri = data.getData();
            if (AppUtils.isValidImageUri(contentUri, activity)) {
                startCrop(contentUri);
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            onCropResult(resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        activity = getActivity();

        // With no avatar URL, the avatar view keeps the image the layout gives it.
        if (AppSession.currentUser.avatarUrl != null && !AppSession.currentUser.avatarUrl.equals("")) {
            ImageView avatar = (ImageView) rootView.findViewById(R.id.imv_profile_edit_avatar);
            RequestCreator requestCreator = Picasso.with(getActivity()).load(AppSession.currentUser.avatarUrl);
            requestCreator.placeholder(R.color.place_holder_even);
            requestCreator.error(R.color.place_holder_even);
            requestCreator.fit();
            requestCreator.into(avatar);
        }
        displayNameEditText = (EditText)rootView.findViewById(R.id.edt_profile_edit_display_name);
        if (AppSession.currentUser.getDisplayName() != null) {
            displayNameEditText.setText(AppSession.currentUser.getDisplayName());
        }
        final Spinner genderSpinner = (Spinner) rootView.findViewById(R.id.spn_profile_edit_gender);
        final List<String> genderList = new ArrayList<>();
        genderList.add("Male");
        genderList.add("Female");
        // The last entry is a placeholder, selected when the stored code is neither 1 nor 2.
        genderList.add("Gender");

        final ArrayAdapter<String> adapter = new GenderAdapter(activity, android.R.layout.simple_spinner_item, genderList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        if (AppSession.currentUser.gender == 1) {
            genderSpinner.setSelection(0);
        } else if (AppSession.currentUser.gender == 2) {
            genderSpinner.setSelection(1);
        } else {
            genderSpinner.setSelection(genderList.size()-1);
        }
        rootView.findViewById(R.id.imb_profile_edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayNameEditText.setError(null);
                final String displayName = displayNameEditText.getText().toString();
                if (TextUtils.isEmpty(displayName)) {
                    displayNameEditText.setError(getString(R.string.error_field_required));
                    displayNameEditText.requestFocus();
                } else {
                    // The loader is shown before either branch; closeFragment hides it again, and
                    // the upload failure path hides it directly.
                    if (activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).showSocialLoader();
                    }
                    if (croppedAvatarUri != null) {
                        // The session user is changed before the upload, so it keeps the new name
                        // and gender even if the upload fails.
                        AppSession.currentUser.displayName = displayName;
                        saveGender(genderSpinner.getSelectedItemPosition());
                        ProfileRepository.uploadProfile(activity, AppSession.currentUser, croppedAvatarUri, new ProfileRepository.UserRepositoryCallback() {
                            @Override
                            public void onFailure() {
                                if (activity != null && activity instanceof MainActivity) {
                                    ((MainActivity) activity).hideProgress();
                                }
                                Toast.makeText(activity, "Upload Failed. Please try again", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess() {
                                finishWithResult(true);
                            }
                        });
                    } else {
                        // Compares the stored code with position + 1, the same mapping saveGender
                        // uses; the placeholder, which saveGender ignores, changes nothing. When
                        // nothing changed, the fragment closes and reports false without saving.
                        if (displayName.equals(AppSession.currentUser.getDisplayName()) && (genderSpinner.getSelectedItemPosition() == genderList.size() - 1 || AppSession.currentUser.gender == genderSpinner.getSelectedItemPosition() + 1)) {
                            finishWithResult(false);
                        } else {
                            AppSession.currentUser.displayName = displayName;
                            saveGender(genderSpinner.getSelectedItemPosition());
                            // Unlike the avatar path, this path closes at once and reports true
                            // without waiting for a result.
                            ProfileRepository.updateUser(AppSession.currentUser);
                            finishWithResult(true);
                        }
                    }
                }
            }
        });

        avatarView = (ImageView) rootView.findViewById(R.id.imv_profile_edit_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Crop.REQUEST_PICK);
            }
        });
        rootView.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
        return rootView;
    }

    /**
     * Hides the keyboard and the loader, then removes the fragment with a plain commit, which
     * throws IllegalStateException if the activity has already saved its state; the return value
     * is always true.
     */
    public boolean closeFragment() {
        AppUtils.hideKeyboard(activity);
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).hideProgress();
        }
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
        return true;
    }

    public void setResultListener(OnResultListener callback) {
        this.resultListener = callback;
    }

    /**
     * Receives true when the profile was uploaded or saved, and false when the user went back or
     * nothing changed.
     */
    public interface OnResultListener {
        void onResult(boolean isUserUpdated);
    }
}
