package com.zalrofen.moninter;
import android.text.TextUtils;
import android.util.Log;
import com.zalrofen.moninter.com.HttpService;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.FidAddCheckEvent;
import com.zalrofen.moninter.event.FidSoldeEvent;
import com.zalrofen.moninter.event.ModifyUserEventChangeEmail;
import com.zalrofen.moninter.event.ModifyUserEventForCreateAccountAddFid;
import com.zalrofen.moninter.event.ModifyUserPwdEvent;
import com.zalrofen.moninter.exception.AuthenticationException;
import com.zalrofen.moninter.exception.FidException;
import com.zalrofen.moninter.exception.NetworkException;
import com.zalrofen.moninter.exception.RefClientException;
import com.zalrofen.moninter.model.FidCardV2;
import com.zalrofen.moninter.model.PdvFid;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.RcUserUtils;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Date;

public class DataManager {
    /**
     * Null until set. Written from the worker threads started in this class as well as from the
     * caller's thread.
     */
    private User currentUser = null;


    /**
     * Sends the new password on a new thread and posts exactly one ModifyUserPwdEvent for each
     * listed outcome. A set user means success; otherwise the error fields are filled. Runtime
     * exceptions not listed end the thread without posting.
     */
    public void modifyUserInfosForPwd(final User user){
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    boolean userRegistered = HttpService.modifyUserPwd(user,getUserId(),getAuthentToken());
                    ModifyUserPwdEvent event= new ModifyUserPwdEvent();
                    if(userRegistered){
                        event.setUser(user);
                    }else{
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur");
                    }
                    BusProvider.getInstance().post(event);
                } catch (SocketTimeoutException ex) {
                    ModifyUserPwdEvent event= new ModifyUserPwdEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ModifyUserPwdEvent event= new ModifyUserPwdEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (AuthenticationException ex) {
                    ModifyUserPwdEvent event= new ModifyUserPwdEvent();
                    event.setErrorCode(ex.getErrorCode());
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (NetworkException ex) {
                    ModifyUserPwdEvent event= new ModifyUserPwdEvent();
                    // The NetworkException code is not a String, so it is converted to text for
                    // the event.
                    event.setErrorCode(String.valueOf(ex.getErrorCode()));
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (RefClientException ex) {
                    ModifyUserPwdEvent event= new ModifyUserPwdEvent();
                    event.setErrorCode(ex.getErrorCode());
                    // RefClientException carries its text in getErrorMessage(), not getMessage().
                    event.setErrorMessage(ex.getErrorMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same flow as modifyUserInfosForPwd but calls modifyUserInfos and posts
     * ModifyUserEventForCreateAccountAddFid.
     */
    public void modifyUserForCreateAccountAddFid(final User user){
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    boolean userRegistered = HttpService.modifyUserInfos(user,getUserId(),getAuthentToken());
                    ModifyUserEventForCreateAccountAddFid event= new ModifyUserEventForCreateAccountAddFid();
                    if(userRegistered){
                        event.setUser(user);
                    }else{
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur");
                    }
                    BusProvider.getInstance().post(event);
                } catch (SocketTimeoutException ex) {
                    ModifyUserEventForCreateAccountAddFid event= new ModifyUserEventForCreateAccountAddFid();
                    event.setErrorCode("");
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ModifyUserEventForCreateAccountAddFid event= new ModifyUserEventForCreateAccountAddFid();
                    event.setErrorCode("");
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (AuthenticationException ex) {
                    ModifyUserEventForCreateAccountAddFid event= new ModifyUserEventForCreateAccountAddFid();
                    event.setErrorCode(ex.getErrorCode());
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (NetworkException ex) {
                    ModifyUserEventForCreateAccountAddFid event= new ModifyUserEventForCreateAccountAddFid();
                    event.setErrorCode(String.valueOf(ex.getErrorCode()));
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (RefClientException ex) {
                    ModifyUserEventForCreateAccountAddFid event= new ModifyUserEventForCreateAccountAddFid();
                    event.setErrorCode(ex.getErrorCode());
                    event.setErrorMessage(ex.getErrorMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                }
            }
        }).start();

    }


    public void modifyUserInfosChangeEmail() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The field is refreshed from the instance returned by getInstance() before
                // sending, so the request and the success event carry that user.
                currentUser = DataManager.getInstance().getCurrentUser();

                try {
                    boolean userRegistered = HttpService.modifyUserInfos(currentUser, getUserId(), getAuthentToken());
                    ModifyUserEventChangeEmail event = new ModifyUserEventChangeEmail();
                    if (userRegistered) {
                        event.setUser(currentUser);
                    } else {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur");
                    }
                    BusProvider.getInstance().post(event);
                } catch (IOException ex) {
                    ModifyUserEventChangeEmail event = new ModifyUserEventChangeEmail();
                    event.setErrorCode("");
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (AuthenticationException ex) {
                    ModifyUserEventChangeEmail event = new ModifyUserEventChangeEmail();
                    event.setErrorCode(ex.getErrorCode());
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (NetworkException ex) {
                    ModifyUserEventChangeEmail event = new ModifyUserEventChangeEmail();
                    event.setErrorCode(String.valueOf(ex.getErrorCode()));
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (RefClientException ex) {
                    ModifyUserEventChangeEmail event = new ModifyUserEventChangeEmail();
                    event.setErrorCode(ex.getErrorCode());
                    event.setErrorMessage(ex.getErrorMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Returns false when there is no user or no card. Returns true when there is no sync stamp or
     * the fid is not available. Otherwise DateHelper.needUpdate decides from the stored stamp.
     */
    public boolean needFidSync() {
        if (getCurrentUser() != null && getCurrentUser().getFidCardV2() != null) {
            if (!TextUtils.isEmpty(getFidSync()) && currentUser.isFidAvailable()) {
                Date dateSync = DateHelper.parseSyncFormat(getFidSync());
                return DateHelper.needUpdate(dateSync);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }


    /**
     * Keyed on a non-empty numfid rather than on the card, and uses needUpdateHalfHour instead of
     * needUpdate. An empty stamp always asks for a sync.
     */
    public boolean needShortFidSync() {
        if (getCurrentUser() != null && getCurrentUser().getNumfid() != null && !getCurrentUser().getNumfid().equals("")) {
            if (!TextUtils.isEmpty(getFidSync())) {
                Date dateSync = DateHelper.parseSyncFormat(getFidSync());
                return DateHelper.needUpdateHalfHour(dateSync);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * An empty stamp always asks for a sync.
     */
    public boolean needHomeImageSync() {
        if (!TextUtils.isEmpty(getHomeImageSync())) {
            Date dateSync = DateHelper.parseSyncFormat(getHomeImageSync());
            return DateHelper.needUpdate(dateSync);
        } else {
            return true;
        }
    }



    /**
     * Runs on the caller's thread and blocks on the HttpService calls. Nothing is posted when
     * there is no current user. Otherwise one FidSoldeEvent is posted: it carries the card on
     * success, or an error code and message.
     */
    public void initFidSolde() {
        if (getCurrentUser() != null) {
            FidSoldeEvent event = new FidSoldeEvent();
            // The event is created before the try so that every catch fills and posts the same
            // object.
            try {


                FidCardV2 fidCard = HttpService.fidSoldev2(currentUser.getLastName(),currentUser.getFirstName(), currentUser.getNumfid(), currentUser.getBirthDate());
                if (fidCard != null) {

                    // The pdv and the fid flag are written before the store lookup, so they stay
                    // set even when getPdv returns null and the card is not attached.
                    currentUser.setPdvFid(fidCard.getPdv());
                    currentUser.setIsFidAvailable(true);
                    Store pdvFid = HttpService.getPdv(currentUser.getPdvFid());
                    currentUser.setFidStore(pdvFid);
                    if (pdvFid != null){
                        currentUser.setFidCardV2(fidCard);
                        insertOrUpdateUser(currentUser);
                        // The card's store becomes the preferred store only if no preference
                        // exists or it is not marked as defined. The default-store popup flag is
                        // reset to false at the same time.
                        if (TextUtils.isEmpty(getPdvPref()) || !isPdvPrefDefined()) {
                            savePdvPref(currentUser.getFidStore().getId());
                            savePdvPrefDefaultPopupDisplayed(false);
                        }
                        event.setFidCard(fidCard);
                        // The sync time is saved only on full success. After any failure, the
                        // previous stamp stays, so the next needFidSync check decides again from
                        // the old time.
                        saveFidSync(Calendar.getInstance().getTime());
                    } else {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant l'enregistrement du point de vente de la carte de fidélité");
                    }
                } else {
                    event.setErrorCode("");
                    event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité");
                }
                BusProvider.getInstance().post(event);
            } catch (IOException ex) {
                event.setErrorCode("");
                event.setErrorMessage(ex.getMessage());
                BusProvider.getInstance().post(event);
                ex.printStackTrace();
            } catch (AuthenticationException ex) {
                event.setErrorCode(ex.getErrorCode());
                event.setErrorMessage(ex.getMessage());
                BusProvider.getInstance().post(event);
                ex.printStackTrace();
            } catch (NetworkException ex) {
                event.setErrorCode(String.valueOf(ex.getErrorCode()));
                event.setErrorMessage(ex.getMessage());
                BusProvider.getInstance().post(event);
                ex.printStackTrace();
            } catch (FidException ex) {
                event.setErrorCode(String.valueOf(ex.getErrorCode()));
                event.setErrorMessage(ex.getErrorMessage());
                BusProvider.getInstance().post(event);
                ex.printStackTrace();
            } catch (IllegalStateException ex) {
                event.setErrorCode("");
                event.setErrorMessage(ex.getMessage());
                BusProvider.getInstance().post(event);
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                event.setErrorCode("");
                event.setErrorMessage(ex.getMessage());
                BusProvider.getInstance().post(event);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs on the caller's thread. The Async variant runs the same work on a new thread. Both post
     * one FidSoldeEvent.
     */
    public void fidSoldeSync(String lastName, String firstName, String numfid, String dateNaiss) {
        fidSolde(lastName,firstName,numfid,dateNaiss);
    }

    public void fidSoldeAsync(final String lastName, final String firstName, final String numfid, final String dateNaiss) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fidSolde(lastName, firstName, numfid, dateNaiss);
            }
        }).start();
    }

    /**
     * Fetches the card, fills or creates the current user, resolves the card's store, then saves
     * locally and optionally on the server. Every branch ends by posting the single event.
     */
    private void fidSolde(String lastName, String firstName, String numfid, String dateNaiss) {
        FidSoldeEvent event = new FidSoldeEvent();
        try {
            FidCardV2 fidCard = HttpService.fidSoldev2(lastName, firstName, numfid, dateNaiss);
            if (fidCard != null) {
                // A user object is created when none exists, so a card can be attached before any
                // login.
                if (currentUser == null) {
                    currentUser = new User();
                }

                currentUser.setLastName(lastName);
                currentUser.setFirstName(firstName);
                currentUser.setNumfid(numfid);
                currentUser.setPdvFid(fidCard.getPdv());
                currentUser.setBirthDate(dateNaiss);
                currentUser.setOptimEmail(currentUser.isOptimEmail());
                currentUser.setOptimPartners(currentUser.isOptimPartners());
                currentUser.setIsFidAvailable(true);
                // The locally known store is used first. The server is asked only when it is
                // missing.
                Store fidStore = getStore(currentUser.getPdvFid());
                if (fidStore == null) {
                    fidStore = HttpService.getPdv(currentUser.getPdvFid());
                }

                if (fidStore != null) {
                    currentUser.setFidStore(fidStore);
                    currentUser.setFidCardV2(fidCard);

                    // Both the token and the user id must be non-empty to count as logged in. If
                    // either is empty, the card is saved locally only and nothing is sent to the
                    // server.
                    boolean isLogged = !TextUtils.isEmpty(getAuthentToken())  && !TextUtils.isEmpty(getUserId());

                    if (isLogged) {

                        try {
                            boolean userRegistered = HttpService.modifyUserInfos(RcUserUtils.CreateUserForFidAdd(currentUser),getUserId(),getAuthentToken());

                            // When logged in, the server update must succeed before anything is
                            // stored locally or the sync time is saved.
                            if (userRegistered) {
                                if (TextUtils.isEmpty(getPdvPref()) || !isPdvPrefDefined()) {
                                    // The user object receives the preference as it stood before
                                    // savePdvPref replaces it with the fid store's id.
                                    currentUser.setPdvPref(getPdvPref());
                                    savePdvPref(currentUser.getFidStore().getId());
                                    savePdvPrefDefaultPopupDisplayed(false);
                                }
                                insertOrUpdateUser(currentUser);
                                event.setFidCard(fidCard);
                                saveFidSync(Calendar.getInstance().getTime());
                            } else {
                                event.setErrorCode("");
                                event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur.\nVeuillez réessayer ultérieurement.");
                            }

                        } catch (Exception ie) {
                            ie.printStackTrace();
                            event.setErrorCode("");
                            event.setErrorMessage(ie.getMessage());
                        }
                    } else {
                        if (TextUtils.isEmpty(getPdvPref()) || !isPdvPrefDefined()) {
                            currentUser.setPdvPref(getPdvPref());
                            savePdvPref(currentUser.getFidStore().getId());
                            savePdvPrefDefaultPopupDisplayed(false);
                        }
                        insertOrUpdateUser(currentUser);
                        event.setFidCard(fidCard);
                        saveFidSync(Calendar.getInstance().getTime());
                    }

                } else {
                    event.setErrorCode("");
                    event.setErrorMessage("Une erreur s'est produite durant l'enregistrement du point de vente de la carte de fidélité.\nVeuillez réessayer ultérieurement.");
                }
            } else {
                event.setErrorCode("");
                event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité.\nVeuillez réessayer ultérieurement.");
            }
            BusProvider.getInstance().post(event);
        } catch (IOException ex) {
            event.setErrorCode("");
            event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité.\nVeuillez réessayer ultérieurement.");
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (AuthenticationException ex) {
            event.setErrorCode(ex.getErrorCode());
            event.setErrorMessage(ex.getMessage());
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (NetworkException ex) {
            event.setErrorCode(String.valueOf(ex.getErrorCode()));
            event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité.\nVeuillez réessayer ultérieurement.");

            // A network failure discards the card: the stored copy is deleted when getSqlUtils()
            // is available, and the in-memory card is cleared with the fid flag set to false. With
            // no card, needFidSync returns false until a card is set again.
            if (DataManager.getInstance().getSqlUtils() != null) {
                DataManager.getInstance().getSqlUtils().deleteFidCard(DataManager.getInstance().getCurrentUser().getNumfid());
            }
            DataManager.getInstance().getCurrentUser().setFidCardV2(null);
            DataManager.getInstance().getCurrentUser().setIsFidAvailable(false);
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (FidException ex) {
            event.setErrorCode(String.valueOf(ex.getErrorCode()));
            event.setErrorMessage(ex.getErrorMessage());
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            event.setErrorCode("");
            event.setErrorMessage(ex.getMessage());
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            // This path always reports the code "503" with the generic message, not the
            // exception's own message.
            event.setErrorCode(String.valueOf(503));
            event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité.\nVeuillez réessayer ultérieurement.");

            // The cleanup has its own try because the user, its numfid or getSqlUtils() may be
            // null at this point. A second NullPointerException is only logged under "MFSC", and
            // the event is still posted after it.
            try {
                if (DataManager.getInstance().getCurrentUser() != null && DataManager.getInstance().getCurrentUser().getNumfid() != null && DataManager.getInstance().getSqlUtils().getFidCard(DataManager.getInstance().getCurrentUser().getNumfid()) != null) {
                    DataManager.getInstance().getSqlUtils().deleteFidCard(DataManager.getInstance().getCurrentUser().getNumfid());
                }
                DataManager.getInstance().getCurrentUser().setFidCardV2(null);
                DataManager.getInstance().getCurrentUser().setIsFidAvailable(false);
            } catch (NullPointerException exp) {
                Log.i("MFSC", "Null Pointer");
            }
            BusProvider.getInstance().post(event);
        }
    }

    public void fidAddCheckSync(String lastName, String firstName, String numfid, String dateNaiss) {
        fidAddCheck(lastName,firstName,numfid,dateNaiss);
    }

    public void fidAddCheckAsync(final String lastName, final String firstName, final String numfid, final String dateNaiss) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fidAddCheck(lastName,firstName,numfid,dateNaiss);
            }
        }).start();
    }

    /**
     * Only checks the card details. No user state and no sync time are changed. On success the
     * event carries the PdvFid, and errors follow the same mapping as fidSolde.
     */
    private void fidAddCheck(String lastName, String firstName, String numfid, String dateNaiss) {
        FidAddCheckEvent event = new FidAddCheckEvent();
        try {
            PdvFid pdvFid = HttpService.fidValidityV2(lastName, firstName, numfid, dateNaiss);
            if (pdvFid != null) {
                event.setPdvFid(pdvFid);
            } else {
                event.setErrorCode("");
                event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité.\nVeuillez réessayer ultérieurement.");
            }
            BusProvider.getInstance().post(event);
        } catch (IOException ex) {
            event.setErrorCode("");
            event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité.\nVeuillez réessayer ultérieurement.");
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (AuthenticationException ex) {
            event.setErrorCode(ex.getErrorCode());
            event.setErrorMessage(ex.getMessage());
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (NetworkException ex) {
            event.setErrorCode(String.valueOf(ex.getErrorCode()));
            event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité.\nVeuillez réessayer ultérieurement.");
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (FidException ex) {
            event.setErrorCode(String.valueOf(ex.getErrorCode()));
            event.setErrorMessage(ex.getErrorMessage());
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            event.setErrorCode("");
            event.setErrorMessage(ex.getMessage());
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            event.setErrorCode("");
            event.setErrorMessage(ex.getMessage());
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        }
    }



}
