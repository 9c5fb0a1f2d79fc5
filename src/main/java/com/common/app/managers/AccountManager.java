/*
 * Runs the account requests (sign-up, password recovery and fetching the signed-in customer)
 * through the inherited client. Each Storefront response becomes either a success code or an error
 * string for the caller. The handlers check in the same order: request-level errors first, then
 * missing data, then the payload's user errors, and they report only the first message found.
 * Every result reaches the callback through the base class, so it arrives on the main thread.
 */
package com.common.app.managers;

import android.util.Log;

import com.common.app.managers.interfaces.BaseCallback;
import com.common.app.managers.interfaces.GraphMutationCallBack;
import com.common.app.managers.interfaces.GraphQueryCallBack;
import com.common.app.model.CurrentUser;
import com.luseen.logger.Logger;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;

import java.util.List;

public class AccountManager extends AbsManager {

    /**
     * Fails at once through the callback if no client has been set; otherwise the outcome is
     * posted later from the response handler.
     */
    public void signup(String email, String password, String firstName, String lastName, boolean isAccepted, BaseCallback callback) {
        if (!isGraphClientEnable(callback)) return;

        mClientManager.register(email, password, firstName, lastName, isAccepted, new GraphMutationCallBack() {
            @Override
            public void onResponse(GraphResponse<Storefront.Mutation> response) {
                if (response.getHasErrors()) {
                    // Only the first GraphQL error is reported, prefixed with "Response: "; the
                    // other handlers in this class pass the message bare.
                    callOnFailure(callback, "Response: " + response.getErrors().get(0).message());
                } else {

                    if (response.getData() != null && response.getData().getCustomerCreate() != null) {
                        Storefront.CustomerCreatePayload customerCreate = response.getData().getCustomerCreate();

                        // A payload can have no request errors yet still carry user errors, each
                        // with the field and message selected in mutationForCreateUser; the first
                        // one becomes the failure text.
                        if (customerCreate.getUserErrors() != null && customerCreate.getUserErrors().size() != 0) {
                            callOnFailure(callback, customerCreate.getUserErrors().get(0).getMessage());
                        } else {
                            // RESULT_OK is a fixed success code passed to the callback, not the HTTP
                            // status of the response.
                            callOnResponse(callback, BaseCallback.RESULT_OK);
                        }

                    } else {
                        // A response with no data or no customerCreate payload is treated as a
                        // failure with a fixed message.
                        callOnFailure(callback, "Error creating user");
                    }
                }
            }

            @Override
            public void onFailure(GraphError e) {
                callOnFailure(callback, e.getLocalizedMessage());
            }
        });
    }

    /**
     * Performs the same null-client check as isGraphClientEnable, written inline.
     */
    public void resetPassword(String email, BaseCallback callback) {
        if (mClientManager == null) {
            callOnFailure(callback, "graph client is null");
            return;
        }

        mClientManager.resetUserPassword(email, new GraphMutationCallBack() {
            @Override
            public void onResponse(GraphResponse<Storefront.Mutation> response) {
                if (response.getHasErrors()) {
                    callOnFailure(callback, response.getErrors().get(0).message());
                } else {
                    if (response.getData() == null) {
                        callOnFailure(callback, "Data is null");
                        return;
                    }

                    // Reads the payload and its user-error list directly once data is present;
                    // success means that list is empty.
                    Storefront.CustomerRecoverPayload customerRecover = response.getData().getCustomerRecover();

                    List<Storefront.UserError> userErrors = customerRecover.getUserErrors();
                    if (userErrors.size() != 0) {
                        callOnFailure(callback, userErrors.get(0).getMessage());
                        return;
                    }

                    callOnResponse(callback, BaseCallback.RESULT_OK);
                }

            }

            @Override
            public void onFailure(GraphError e) {
                callOnFailure(callback, e.getLocalizedMessage());
            }
        });
    }

    public void getUserDetails(BaseCallback callback) {
        if (!isGraphClientEnable(callback)) return;

        // The token is read from the CurrentUser singleton.
        mClientManager.getUserDetails(CurrentUser.getInstance().getAccessToken(), new GraphQueryCallBack() {
            @Override
            public void onResponse(GraphResponse<Storefront.QueryRoot> response) {
                if (response.getHasErrors()) {

                    callOnFailure(callback, response.getErrors().get(0).message());

                    return;
                }

                if (response.getData() == null || response.getData().getCustomer() == null) {

                    callOnFailure(callback, "Error retrieving user details");

                    return;

                }

                // The returned customer is passed to CurrentUser before success is posted, so that
                // call finishes before the callback is queued.
                CurrentUser.getInstance(response.getData().getCustomer());

                callOnResponse(callback, BaseCallback.RESULT_OK);
            }

            @Override
            public void onFailure(GraphError e) {
                // Uses getMessage here rather than getLocalizedMessage as the other handlers do,
                // and it also logs the full stack trace.
                callOnFailure(callback, e.getMessage());

                Logger.e(Log.getStackTraceString(e));
            }
        });
    }
}
