/*
 * Collects a name, email address, message and department and posts them to the server as feedback.
 * When the view is ready, it builds a Saripaar validator over the annotated input fields and
 * requests the department list. The spinner stays hidden behind the loading bar until that request
 * returns a non-empty list, or until it falls back to one fixed department. A submit click only
 * runs validation. When validation passes, sendFeedback reads the current texts and deptId and
 * enqueues the request while a connecting dialog is shown. Server rejections and transport
 * failures each offer a retry, which dismisses the dialogs and calls sendFeedback again.
 */
package com.garmeria.entekhab.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.garmeria.entekhab.API.ApiClient;
import com.garmeria.entekhab.API.DeptResponse;
import com.garmeria.entekhab.API.SendResponse;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.adapters.DeptAdapter;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.util.SweetAlerts;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class FeedbackFragment extends Fragment
        implements View.OnClickListener, Validator.ValidationListener, Serializable {

    /**
     * Saripaar reads these annotations when validate() runs, so removing one drops that rule. All
     * three text fields must be non-empty, and the email field must also match an address format.
     */
    @NotEmpty
    private AppCompatEditText nameInput;
    @NotEmpty
    @Email
    private AppCompatEditText emailInput;
    @NotEmpty
    private AppCompatEditText bodyInput;
    private Button submitButton;
    private Spinner deptSpinner;
    private ContentLoadingProgressBar loadingBar;
    /**
     * Created in onViewCreated, which runs after onCreateView has bound the annotated fields the
     * validator checks.
     */
    private Validator validator;
    /**
     * The department sent with the feedback. It starts at 1, takes the spinner's item id on each
     * selection, and is reset to 1 by the fallback list.
     */
    private int deptId = 1;

    public FeedbackFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        nameInput = view.findViewById(R.id.feed_name);
        emailInput = view.findViewById(R.id.feed_email);
        deptSpinner = view.findViewById(R.id.feed_dept);
        bodyInput = view.findViewById(R.id.feed_body);
        submitButton = view.findViewById(R.id.feed_submit);
        loadingBar = view.findViewById(R.id.feed_dept_loading);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The validator takes this fragment as the owner of the annotated fields, so those fields
        // must already be bound, as onCreateView does.
        validator = new Validator(this);
        submitButton.setOnClickListener(this);
        validator.setValidationListener(this);
        // The request is asynchronous, so a submit can happen before it returns. In that case
        // deptId is still 1.
        loadDepartments();
    }


    private void loadDepartments() {
        // The second argument is the literal "json", and Language.code is passed as the first.
        ApiClient.createApiInterface().getDept(Language.code, "json").enqueue(new Callback<List<DeptResponse>>() {
            @Override
            public void onResponse(Call<List<DeptResponse>> call, Response<List<DeptResponse>> response) {

                // Retrofit gives a null body for a non-2xx status. That case and an empty list
                // both fall back to the single default department.
                List<DeptResponse> deptList = response.body();
                if (deptList == null || deptList.isEmpty()) {
                    useDefaultDept();
                } else {
                    deptSpinner.setAdapter(new DeptAdapter(deptList));
                    deptSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Stores the adapter's item id, not the position, so the value sent
                            // depends on what DeptAdapter returns as the id of each entry.
                            deptId = (int) id;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // The spinner is revealed only after its adapter and listener are in place.
                    showDeptSpinner();
                }
            }

            @Override
            public void onFailure(Call<List<DeptResponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Swaps the loading bar for the spinner. Both callers set an adapter first, so the spinner
     * never appears empty.
     */
    private void showDeptSpinner() {
        loadingBar.setVisibility(View.GONE);
        deptSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Fallback when the server gives no departments. It shows one fixed entry with id 1, sets
     * deptId to match, and disables the spinner so the choice cannot change.
     */
    private void useDefaultDept() {
        List<DeptResponse> deptList = new ArrayList<>();
        deptList.add(new DeptResponse(1, "پیش فرض", 'E', 1, "system", "null"));
        deptSpinner.setAdapter(new DeptAdapter(deptList));
        deptId = 1;
        deptSpinner.setEnabled(false);
        showDeptSpinner();
    }

    /**
     * Called at send time, so every retry re-reads the fields as they stand at that moment.
     */
    public String readText(AppCompatEditText editText) {
        return editText.getText().toString();
    }


    @Override
    public void onClick(View v) {
        // The result arrives through onValidationSucceeded or onValidationFailed, the listener
        // registered in onViewCreated.
        validator.validate();
    }

    @Override
    public void onValidationSucceeded() {
        sendFeedback();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing view gets its own error. An edit text shows the message inline and any
        // other view gets a long toast. The same generic string is used for every rule, so a bad
        // email reads the same as an empty field.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = getContext().getString(R.string.form_edittext_validation);
            if (view instanceof AppCompatEditText) {
                ((AppCompatEditText) view).setError(message);
            } else {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void sendFeedback() {
        // The connecting dialog stays up until a success response, or until the user taps confirm
        // or cancel on an error alert. Each of those paths dismisses it.
        final SweetAlertDialog dialog = SweetAlerts.connectingAlert();
        dialog.show();
        // The arguments are the language code, the literal "json", the three field texts read now,
        // and the current deptId.
        ApiClient.createApiInterface()
                .sendFeed(Language.code, "json",
                        readText(nameInput),
                        readText(emailInput),
                        readText(bodyInput),
                        deptId)
                .enqueue(new Callback<SendResponse>() {
                    @Override
                    public void onResponse(Call<SendResponse> call, Response<SendResponse> response) {

                        // The server reports the outcome through the body's success flag, and its
                        // message is shown in both cases. An HTTP error status gives no body and
                        // ends as a failed send.
                        if (response.body() == null) {
                            // An HttpException is not a ConnectException, so this path ends in the
                            // general error alert with its retry option.
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        if (response.body().isSuccess()) {
                            // The connecting dialog is closed before the success alert, which
                            // carries the server's message.
                            dialog.dismissWithAnimation();
                            SweetAlerts.successAlert(getContext(), response.body().getMessage()).show();
                        } else {
                            // The connecting dialog stays underneath this alert. Confirm dismisses
                            // both and sends again with freshly read fields, while cancel
                            // dismisses both and stops.
                            SweetAlerts.errorAlert(response.body().getMessage())
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            dialog.dismissWithAnimation();
                                            sendFeedback();
                                        }
                                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    dialog.dismissWithAnimation();
                                }
                            }).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<SendResponse> call, Throwable t) {
                        // A ConnectException gets the network message. Every other throwable,
                        // including the HttpException passed from onResponse, gets the general
                        // message.
                        if (t instanceof ConnectException) {
                            SweetAlerts.errorAlertRes(R.string.error_network)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            dialog.dismissWithAnimation();
                                            sendFeedback();
                                        }
                                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    dialog.dismissWithAnimation();
                                }
                            }).show();

                        } else {
                            // Same confirm/cancel pair as the network case, differing only in the
                            // message resource.
                            SweetAlerts.errorAlertRes(R.string.error_general)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            dialog.dismissWithAnimation();
                                            sendFeedback();
                                        }
                                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    dialog.dismissWithAnimation();
                                }
                            }).show();
                        }
                    }
                });
    }


}
