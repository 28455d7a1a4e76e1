/*
 * Keeps two EditTexts and a LoginViewModel in step through a dirty flag. setViewModel and
 * invalidateAll raise the flag and ask for a rebind; the framework then runs executeBindings,
 * which clears the flag and copies the model into the fields. Edits flow the other way through the
 * two watchers. The watchers fire after every change, including changes made by executeBindings
 * itself.
 */
package com.dranetix.nexxhome.databinding;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.viewmodels.LoginViewModel;

/**
 * Binding for activity_login. The e-mail and password fields are bound both ways to the
 * LoginViewModel: a pending binding writes the model's values into the fields, and every edit of
 * a field is written back to the model.
 */
public class ActivityLoginBinding extends ViewDataBinding {
    @NonNull
    public final EditText edtEmail;
    @NonNull
    public final EditText edtPassword;

    @Nullable
    private LoginViewModel mViewModel;
    /**
     * True while the fields may not yet show the model's values; read and written only under the
     * lock on this.
     */
    private boolean mDirty;

    public ActivityLoginBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells ViewDataBinding there are no observable fields to watch, so onFieldChange is
        // never asked about one.
        super(bindingComponent, root, 0);
        edtEmail = root.findViewById(R.id.edtEmail);
        edtPassword = root.findViewById(R.id.edtPassword);
        setRootTag(root);
        edtEmail.addTextChangedListener(new FieldWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mViewModel != null) {
                    // With no model the edit is dropped; once setViewModel runs, the next binding
                    // replaces any differing field text with the model's value.
                    mViewModel.setUserEmail(s.toString());
                }
            }
        });
        edtPassword.addTextChangedListener(new FieldWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mViewModel != null) {
                    mViewModel.setUserPassword(s.toString());
                }
            }
        });
        // Marks the binding dirty at once, so the first frame after construction runs
        // executeBindings.
        invalidateAll();
    }

    public void setViewModel(@Nullable LoginViewModel viewModel) {
        // The field is set before the flag is raised, so the rebind that follows reads the new
        // model.
        mViewModel = viewModel;
        synchronized (this) {
            mDirty = true;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirty;
        }
    }

    /**
     * The layout declares no BR variables; the view model is set through setViewModel.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is cleared before the model is read, so a change that arrives while the
            // fields are being filled raises it again and is not lost.
            mDirty = false;
        }
        // With no model the fields keep whatever the user typed.
        if (mViewModel != null) {
            setTextIfChanged(edtEmail, mViewModel.getUserEmail());
            setTextIfChanged(edtPassword, mViewModel.getUserPassword());
        }
    }

    /**
     * Leaves the field alone when it already shows the text, so the cursor does not jump.
     */
    private static void setTextIfChanged(EditText field, String text) {
        // A null from the model counts as empty text, so null against an empty field sets nothing;
        // any setText fires the watchers, which write the same value back to the model.
        if (!TextUtils.equals(field.getText(), text == null ? "" : text)) {
            field.setText(text);
        }
    }

    private abstract static class FieldWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
