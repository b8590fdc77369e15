/*
 * Dialog for writing a comment or a reply. newInstance packs the target comment and a type into
 * the arguments; onCreate reads them and sets up a Saripaar validator; onCreateDialog builds the
 * alert from the form layout. onStart runs once the dialog is showing: it looks up the form views
 * and replaces the submit button's handler, so a click validates the form instead of closing the
 * dialog. A passing form leads to onValidationSucceeded, which posts the comment, offers a resend
 * after errors and, on success, stores a local copy of what was sent.
 */
package com.garmeria.entekhab.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.garmeria.entekhab.API.ApiClient;
import com.garmeria.entekhab.API.SendResponse;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.CommentModel;
import com.garmeria.entekhab.model.NewsModel;
import com.garmeria.entekhab.util.SweetAlerts;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class CommentSendDialog extends DialogFragment implements Validator.ValidationListener {

    /**
     * The context from this dialog's onCreate. onCreateDialog reads it for the title and button
     * labels.
     */
    private Context appContext;
    /**
     * The only validated field: Saripaar rejects the form while the body is empty, and
     * onValidationFailed depends on this field being an edit text.
     */
    @NotEmpty
    private AppCompatEditText bodyInput;
    private AppCompatEditText nameInput;
    private AppCompatEditText emailInput;
    private LinearLayout replySection;

    /**
     * The comment being answered or, for a new comment, a model that only supplies the ids sent
     * with the request.
     */
    private CommentModel comment;
    /**
     * 0 hides the reply section; any other value shows the quoted comment's text.
     */
    private int type;
    private TextView replyBody;

    private Validator validator;

    public static CommentSendDialog newInstance(CommentModel comment,int type) {
        CommentSendDialog fragment = new CommentSendDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        //for reply
        args.putSerializable("comment", comment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.comment = (CommentModel) getArguments().getSerializable("comment");
        this.type = getArguments().getInt("type");
        validator = new Validator(this);
        validator.setValidationListener(this);
        appContext = getContext();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(R.layout.fragment_commentsend);
        builder.setTitle(appContext.getString(R.string.commentsend_dialog_title));
        // This is the neutral button, not the positive one; onStart fetches it as BUTTON_NEUTRAL,
        // so the two must match.
        builder.setNeutralButton(appContext.getString(R.string.comment_submit_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Don't close dialog on click (overridden in onStart())
            }
        });
        builder.setNegativeButton(appContext.getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // super.onStart shows the dialog, so by this point the layout set in onCreateDialog is
        // inflated and getButton returns the button. These lookups could not find them any
        // earlier.
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        nameInput = alertDialog.findViewById(R.id.commentsend_name);
        bodyInput = alertDialog.findViewById(R.id.commentsend_body);
        emailInput = alertDialog.findViewById(R.id.commentsend_email);
        replySection = alertDialog.findViewById(R.id.commentsend_replay_section);
        replyBody = alertDialog.findViewById(R.id.commentsend_replay_body);


        if (type == 0) {
            replySection.setVisibility(View.GONE);
        } else {
            replyBody.setText(comment.getComment_message());
        }

        Button button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        // Setting the button's own listener replaces the builder's listener, so a click no longer
        // closes the dialog. The form stays open until a send succeeds or the user cancels.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validator.validate();
            }
        });
    }

    @Override
    public void onValidationSucceeded() {
        // Each call, including every resend, shows a new connecting dialog. It sends the current
        // text of the three inputs together with the target's cid and comment_id, the latter
        // narrowed to int.
        final SweetAlertDialog progressDialog = SweetAlerts.connectingAlert();
        progressDialog.show();
        ApiClient.createApiInterface().sendComment(Language.code, "json", comment.getCid(), (int) comment.getComment_id(), textOf(nameInput), textOf(emailInput), textOf(bodyInput)).enqueue(new Callback<SendResponse>() {
            @Override
            public void onResponse(Call<SendResponse> call, Response<SendResponse> response) {
                // An HTTP error status gives no body; it ends as a failed send.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().isSuccess()) {
                    // On success the progress and form dialogs close before the success alert
                    // appears. The inputs are still read after that to build the local copy.
                    progressDialog.dismissWithAnimation();
                    CommentSendDialog.this.dismiss();
                    SweetAlerts.successAlertRes(CommentSendDialog.this.getContext(), R.string.commentsend_success).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            progressDialog.dismissWithAnimation();
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    }).show();
                    // The local copy takes the current time in milliseconds, as a string, for its
                    // date, plus the target's cid, and is written with save().
                    CommentModel savedComment = new CommentModel(0L, textOf(nameInput), textOf(emailInput), textOf(bodyInput), String.valueOf(Calendar.getInstance().getTimeInMillis()), comment.getCid(), null, null, null, 0, 0, (int) comment.getCid());
                    // The title comes from the stored news row whose id is cid, where one is stored.
                    NewsModel news = BaseModel.newFindById(NewsModel.class, (int) comment.getCid());
                    if (news != null) savedComment.setNews_title(news.getTitle());
                    savedComment.save();
                } else {
                    // When the server rejects the comment, its own message is shown. Confirm
                    // closes both alerts and sends again with the same inputs; cancel closes them
                    // and leaves the form open.
                    SweetAlerts.errorAlert(response.body().getMessage()).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            progressDialog.dismissWithAnimation();
                            sweetAlertDialog.dismissWithAnimation();
                            CommentSendDialog.this.onValidationSucceeded();
                        }
                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            progressDialog.dismissWithAnimation();
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    }).show();
                }
            }

            @Override
            public void onFailure(Call<SendResponse> call, Throwable t) {
                // Transport errors, and the HTTP errors passed on from onResponse, end here with
                // the general message. Confirm resends; cancel leaves the form open for edits.
                t.printStackTrace();
                SweetAlerts.errorAlertRes(R.string.error_general).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        progressDialog.dismissWithAnimation();
                        sweetAlertDialog.dismiss();
                        CommentSendDialog.this.onValidationSucceeded();
                    }

                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        progressDialog.dismissWithAnimation();
                        sweetAlertDialog.dismissWithAnimation();
                    }
                }).show();
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Every failing view gets the same message. The cast holds because the only annotated
        // field is an AppCompatEditText.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = getContext().getString(R.string.form_edittext_validation);
            ((AppCompatEditText) view).setError(message);
        }
    }

    /**
     * Reads the field's current text. The views must already have been found in onStart.
     */
    private String textOf(AppCompatEditText editText) {
        return editText.getText().toString();
    }
}
