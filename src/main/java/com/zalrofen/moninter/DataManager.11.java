package com.zalrofen.moninter;
import android.os.Bundle;
import android.util.Log;

import com.google.api.client.json.JsonObjectParser;
import com.zalrofen.moninter.com.HttpService;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.ContributorListUpdateEvent;
import com.zalrofen.moninter.event.ContributorListUpdateForManageListEvent;
import com.zalrofen.moninter.event.RcEmailPwdValidateEvent;
import com.zalrofen.moninter.event.RcUserFidValidateEvent;
import com.zalrofen.moninter.event.RcValidateEvent;
import com.zalrofen.moninter.exception.AuthenticationException;
import com.zalrofen.moninter.exception.NetworkException;
import com.zalrofen.moninter.exception.RefClientException;
import com.zalrofen.moninter.model.CGUs;
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.model.ContributorForListUpdate;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.model.uniqueaccount.error.RCError;
import com.zalrofen.moninter.utils.BatchHelper;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Most methods here reach state through DataManager.getInstance() rather than this. Each network
 * method runs on a new thread and reports back by posting an event on BusProvider.
 */
public class DataManager {
    /**
     * Contributors come back in the order the relation ids are returned, with one database lookup
     * per id. A null id list gives an empty list.
     */
    public ArrayList<Contributor> getContributorFromList(int idList) {
        ArrayList<Contributor> contributorForIdList = new ArrayList<Contributor>();
        ArrayList<Contributor> contributors = new ArrayList<>();

        ArrayList<Long> contribIds = DataManager.getInstance().getSqlUtils().getContributorRelationIdList(idList);
        if (contribIds != null) {
            for (Long idContrib : contribIds) {
                Contributor contrib = DataManager.getInstance().getSqlUtils().getContributor(idContrib);
                contributorForIdList.add(contrib);
            }
        }
        return contributorForIdList;
    }

    public ArrayList<Contributor> getAllContributorFromDB() {
        ArrayList<Contributor> list = new ArrayList<>();
        // The list from the SQL helper is returned as is, so the caller gets that same instance.
        return DataManager.getInstance().getSqlUtils().getAllContributor();
    }

    /**
     * Each call starts its own thread. The finally block posts the event exactly once, even when
     * an uncaught unchecked exception ends the thread, in which case the update flag is left
     * unset.
     */
    public void updateContributorsList(final User user, final ArrayList<ContributorForListUpdate> contribList) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                ContributorListUpdateEvent result = new ContributorListUpdateEvent();
                try {
                    Boolean response = HttpService.updateContributorsList(user, contribList);
                    result.setIsContributorListUpdated(response);
                } catch (IOException e) {
                    // An IOException carries no server code, so the error code is an empty string.
                    // The other branches pass on the exception's own code.
                    result.setErrorCode("");
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    result.setErrorCode(e.getErrorCode());
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    result.setErrorCode(String.valueOf(e.getErrorCode()));
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    result.setErrorCode(String.valueOf(e.getErrorCode()));
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } finally {
                    BusProvider.getInstance().post(result);
                }

            }
        }).start();

    }

    /**
     * This sends the same request as updateContributorsList but posts
     * ContributorListUpdateForManageListEvent, so only subscribers to that event type react.
     */
    public void updateContributorsListForManageList(final User user, final ArrayList<ContributorForListUpdate> contribList) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                ContributorListUpdateForManageListEvent result = new ContributorListUpdateForManageListEvent();
                try {
                    Boolean response = HttpService.updateContributorsList(user, contribList);
                    result.setIsContributorListUpdated(response);
                } catch (IOException e) {
                    result.setErrorCode("");
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    result.setErrorCode(e.getErrorCode());
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    result.setErrorCode(String.valueOf(e.getErrorCode()));
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    result.setErrorCode(String.valueOf(e.getErrorCode()));
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } finally {
                    BusProvider.getInstance().post(result);
                }

            }
        }).start();

    }

    /**
     * The result status is a string: "102" on success, "103" on failure, or "400" when the server
     * rejected the user and its body parsed into an RCError.
     */
    public void userRcValidation(final User user) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String EXTRA_ERROR_CODE = "mfsc.extra.ERROR_CODE";
                final String EXTRA_EXCEPTION_REASON = "mfsc.extra.EXCEPTION_REASON";
                final int STATUS_OK = 102;
                final int STATUS_ERROR = 103;
                RcValidateEvent result = new RcValidateEvent();
                Bundle resultData = new Bundle();

                try {
                    HttpService.validation(user);
                    result.setResultStatus(String.valueOf(STATUS_OK));

                } catch (IOException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } catch (NetworkException e) {
                    // The code goes into the bundle before the 400 check. For any other code,
                    // neither the status nor the bundle is set on the posted event.
                    resultData.putInt(EXTRA_ERROR_CODE, e.getErrorCode());
                    if (e.getErrorCode() == 400) {
                        try {
                            String temp = e.getJsonError();
                            Log.i("<<<MAT>>>", temp);
                            JsonObjectParser jsonObjectParserError = new JsonObjectParser(HttpService.JSON_FACTORY);
                            // The error body is parsed as UTF-8 into RCError. If parsing fails,
                            // the status falls back to "103" and the bundle holds only the error
                            // code.
                            RCError rcError = jsonObjectParserError.parseAndClose(new ByteArrayInputStream(temp.getBytes()), Charset.forName("utf-8"), RCError.class);
                            Log.i("<<<MAT>>>", "rcerror to string" + rcError.toString());
                            resultData.putSerializable(EXTRA_EXCEPTION_REASON, rcError);
                            result.setResultStatus(String.valueOf(e.getErrorCode()));
                            result.setData(resultData);
                        } catch (IOException e1) {

                            result.setResultStatus(String.valueOf(STATUS_ERROR));
                            result.setData(resultData);
                        }

                    }
                } catch (NullPointerException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } catch (AuthenticationException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } catch (IllegalStateException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } finally {
                    BusProvider.getInstance().post(result);
                }

            }
        }).start();

    }

    /**
     * This follows the same flow and statuses as userRcValidation but posts
     * RcEmailPwdValidateEvent.
     */
    public void userEmailPwdRcValidation(final User user) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String EXTRA_ERROR_CODE = "mfsc.extra.ERROR_CODE";
                final String EXTRA_EXCEPTION_REASON = "mfsc.extra.EXCEPTION_REASON";
                final int STATUS_OK = 102;
                final int STATUS_ERROR = 103;
                RcEmailPwdValidateEvent result = new RcEmailPwdValidateEvent();
                Bundle resultData = new Bundle();

                try {
                    HttpService.validation(user);
                    result.setResultStatus(String.valueOf(STATUS_OK));

                } catch (IOException e) {

                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } catch (NetworkException e) {
                    resultData.putInt(EXTRA_ERROR_CODE, e.getErrorCode());
                    if (e.getErrorCode() == 400) {
                        try {
                            String temp = e.getJsonError();
                            JsonObjectParser jsonObjectParserError = new JsonObjectParser(HttpService.JSON_FACTORY);
                            RCError rcError = jsonObjectParserError.parseAndClose(new ByteArrayInputStream(temp.getBytes()), Charset.forName("utf-8"), RCError.class);
                            resultData.putSerializable(EXTRA_EXCEPTION_REASON, rcError);
                            result.setResultStatus(String.valueOf(e.getErrorCode()));
                            result.setData(resultData);
                        } catch (IOException e1) {

                            result.setResultStatus(String.valueOf(STATUS_ERROR));
                            result.setData(resultData);
                        }

                    }
                } catch (NullPointerException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } catch (AuthenticationException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } finally {
                    BusProvider.getInstance().post(result);
                }

            }
        }).start();

    }

    /**
     * This follows the same flow and statuses as userRcValidation but posts
     * RcUserFidValidateEvent.
     */
    public void userFidValidation(final User user) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String EXTRA_ERROR_CODE = "mfsc.extra.ERROR_CODE";
                final String EXTRA_EXCEPTION_REASON = "mfsc.extra.EXCEPTION_REASON";
                final int STATUS_OK = 102;
                final int STATUS_ERROR = 103;
                RcUserFidValidateEvent result = new RcUserFidValidateEvent();
                Bundle resultData = new Bundle();

                try {
                    HttpService.validation(user);
                    result.setResultStatus(String.valueOf(STATUS_OK));

                } catch (IOException e) {

                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } catch (NetworkException e) {
                    resultData.putInt(EXTRA_ERROR_CODE, e.getErrorCode());
                    if (e.getErrorCode() == 400) {
                        try {
                            String temp = e.getJsonError();
                            JsonObjectParser jsonObjectParserError = new JsonObjectParser(HttpService.JSON_FACTORY);
                            RCError rcError = jsonObjectParserError.parseAndClose(new ByteArrayInputStream(temp.getBytes()), Charset.forName("utf-8"), RCError.class);
                            resultData.putSerializable(EXTRA_EXCEPTION_REASON, rcError);
                            result.setResultStatus(String.valueOf(e.getErrorCode()));
                            result.setData(resultData);
                        } catch (IOException e1) {

                            result.setResultStatus(String.valueOf(STATUS_ERROR));
                            result.setData(resultData);
                        }

                    }
                } catch (NullPointerException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } catch (AuthenticationException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } finally {
                    BusProvider.getInstance().post(result);
                }

            }
        }).start();

    }

    // Holder of CGUs
    private CGUs mCgus;

    public CGUs getmCgus() {
        return mCgus;
    }

    public void setmCgus(CGUs cgus) {
        this.mCgus = cgus;
    }

    // Appel des services Load2Card
    public void sendGetLoad2CardWs1Async() {
        // appel asynch du WS
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadPersonnalBenefitsV2();
            }
        }).start();

    }

    public void sendGetLoad2CardWs2Async() {
        // appel asynch du WS
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadLoadedPersonnalBenefitsV2();
            }
        }).start();
    }

    /**
     * PbList is read on another thread after this method returns, so the caller should leave it
     * unchanged meanwhile.
     */
    public void sendGetLoad2CardWs3Async(final ArrayList<Load2CardVoucher> PbList) {
        // appel asynch du WS
        new Thread(new Runnable() {
            @Override
            public void run() {
                upLoadLoadedPersonnalBenefitsV2(PbList);
            }
        }).start();
    }

    public void sendGetLoad2CardWs3AsyncForBenefitActivity(final ArrayList<Load2CardVoucher> PbList) {
        // appel asynch du WS
        new Thread(new Runnable() {
            @Override
            public void run() {
                upLoadLoadedPersonnalBenefitsV2ForBenefitActivity(PbList);
            }
        }).start();
    }

    /**
     * Pushes current-user attributes to BatchHelper from a background thread. Any exception stops
     * all remaining calls without a retry, and attributes already sent stay sent.
     */
    public void sendInitialBatchUserData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataManager.getInstance() != null && DataManager.getInstance().getCurrentUser() != null) {
                        if (DataManager.getInstance().getCurrentUser().getFirstName() != null && !DataManager.getInstance().getCurrentUser().getFirstName().equals("")) {
                            BatchHelper.setUserName(DataManager.getInstance().getCurrentUser().getFirstName());
                        }

                        if (DataManager.getInstance().getCurrentUser().getBirthDate() != null && !DataManager.getInstance().getCurrentUser().getBirthDate().equals("")) {
                            BatchHelper.setUserDob(DataManager.getInstance().getCurrentUser().getBirthDate());
                        }

                        // A null id throws here, and the outer catch then skips every attribute
                        // below.
                        if (DataManager.getInstance().getCurrentUser() != null && !DataManager.getInstance().getCurrentUser().getId().equals("")) {
                            BatchHelper.setUserId(DataManager.getInstance().getCurrentUser().getId());
                        }

                        // civility: -1 unknown, 1 male, 2 female
                        switch (DataManager.getInstance().getCurrentUser().getCivility()) {
                            case -1:
                                BatchHelper.setUserGender("unknown");
                                break;
                            case 1:
                                BatchHelper.setUserGender("male");
                                break;
                            case 2:
                                BatchHelper.setUserGender("female");
                                break;
                            default:
                                break;
                        }

                        if (DataManager.getInstance().getCurrentUser().getPdvPref() != null && !DataManager.getInstance().getCurrentUser().getPdvPref().equals("")) {
                            // Flags are passed to BatchHelper as the strings "true" and "false",
                            // not as booleans.
                            BatchHelper.setUserHasStore("true");
                            BatchHelper.setUserFavStore(DataManager.getInstance().getCurrentUser().getPdvPref());
                        }

                        if (DataManager.getInstance().getCurrentUser().getNumfid() != null && !DataManager.getInstance().getCurrentUser().getNumfid().equals("")) {
                            BatchHelper.setUserHasLoyalty("true");

                            if (DataManager.getInstance().getCurrentUser().getPdvFid() != null) {
                                BatchHelper.setUserFidStore(DataManager.getInstance().getCurrentUser().getPdvFid());
                            }

                            if (DataManager.getInstance().getCurrentUser().getFidCardV2() != null) {

                                if (DataManager.getInstance().getCurrentUser().getFidCardV2().getSolde() != null) {
                                    BatchHelper.setUserLoyaltyBalance(DataManager.getInstance().getCurrentUser().getFidCardV2().getSolde());
                                }

                                if (DataManager.getInstance().getCurrentUser().getFidCardV2().getNbVisitesEnCours() != null) {
                                    BatchHelper.setUserLoyaltyVisitNumber(DataManager.getInstance().getCurrentUser().getFidCardV2().getNbVisitesEnCours());
                                }

                                // Both counts are strings parsed as integers. A null or
                                // non-numeric value throws here and skips the benefits, shopping
                                // list and drive store below.
                                if (Integer.valueOf(DataManager.getInstance().getCurrentUser().getFidCardV2().getNbVisitesEnCours()) >= Integer.valueOf(DataManager.getInstance().getCurrentUser().getFidCardV2().getNbVisitesPourBonus())) {
                                    BatchHelper.setUserLoyaltyBonus("true");
                                } else {
                                    BatchHelper.setUserLoyaltyBonus("false");
                                }
                            }

                            // Personal Benefit
                            if (DataManager.getInstance().getCurrentUser().getNumfid() != null && DataManager.getInstance().getCurrentUser().getPdvFid() != null) {
                                // This network call blocks this background thread until it
                                // returns.
                                Long[] avantages = HttpService.postLoad2CardWs2(DataManager.getInstance().getCurrentUser().getNumfid(), DataManager.getInstance().getCurrentUser().getPdvFid());

                                if (avantages != null && avantages.length != 0) {
                                    // The last element is a count, not an id. The not-loaded
                                    // figure is the other elements minus that count, e.g. [11, 12,
                                    // 13, 14, 2] gives 5 - 1 - 2 = 2.
                                    Long nbrAvanteges = avantages[avantages.length - 1];

                                    // Mat non chargé
                                    long remainingAvantages = avantages.length - 1 - nbrAvanteges;
                                    // Mat chargé

                                    // nbValues
                                    if (DataManager.getInstance().getAllLoadedPersonalBenefit().size() > 0) {
                                        // The loaded count is sent only when at least one benefit
                                        // is loaded. Otherwise only the value "0" is sent and the
                                        // count keeps its previous value.
                                        BatchHelper.setUserMatLoaded(String.valueOf(DataManager.getInstance().getAllLoadedPersonalBenefit().size()));

                                        // value
                                        if (DataManager.getInstance().getAllLoadedPersonalBenefit().size() > 0) {
                                            float total = 0;
                                            for (Load2CardVoucher pb : DataManager.getInstance().getAllLoadedPersonalBenefit()) {
                                                // Each amount is parsed as a float, and a
                                                // non-numeric amount throws and aborts the rest.
                                                total += Float.valueOf(pb.getAmount());
                                            }
                                            // The total is sent in hundredths with the fraction
                                            // dropped by the int cast, e.g. 2.50 + 1.25 = 3.75
                                            // becomes 375.
                                            total = total * 100;
                                            int totalInt = (int) total;
                                            BatchHelper.setUserMatLoadedValue(String.valueOf(totalInt));
                                        }
                                    } else {
                                        BatchHelper.setUserMatLoadedValue("0");
                                    }

                                    // The not-loaded figure is sent only when the array is
                                    // non-empty. For a null or empty array, only the loaded value
                                    // "0" is sent.
                                    BatchHelper.setUserMatNotLoadedValue(String.valueOf(remainingAvantages));

                                } else {
                                    // value
                                    BatchHelper.setUserMatLoadedValue("0");
                                }
                            }

                        } else {
                            BatchHelper.setUserHasLoyalty("false");
                        }

                        // A null or empty shopping-list collection reports "false".
                        if (DataManager.getInstance().getShoppingLists() != null && DataManager.getInstance().getShoppingLists().size() > 0) {
                            BatchHelper.setUserHasShoppingList("true");
                        } else {
                            BatchHelper.setUserHasShoppingList("false");
                        }

                        if (DataManager.getInstance().getCurrentUser().getPdvDrv() != null && !DataManager.getInstance().getCurrentUser().getPdvDrv().equals("")) {
                            BatchHelper.setUserDriveStore(DataManager.getInstance().getCurrentUser().getPdvDrv());
                        }
                    }
                } catch (Exception e) {
                    // Every Exception lands here and only a debug line is logged, with no detail
                    // of the cause.
                    Log.d("erreur batch", "Exception while getting user data ");
                }
            }
        }).start();
    }

}
