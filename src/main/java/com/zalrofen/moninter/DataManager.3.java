package com.zalrofen.moninter;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.zalrofen.moninter.com.HttpService;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.DeleteUserEvent;
import com.zalrofen.moninter.event.DisconnectedUserEvent;
import com.zalrofen.moninter.event.ForgetPasswordEvent;
import com.zalrofen.moninter.event.InfoUserEvent;
import com.zalrofen.moninter.event.LoginUserEvent;
import com.zalrofen.moninter.event.ModifyUserEvent;
import com.zalrofen.moninter.event.ModifyUserForFidEvent;
import com.zalrofen.moninter.event.ModifyUserForRequalifCulot2Event;
import com.zalrofen.moninter.event.RenewActivationTokenEvent;
import com.zalrofen.moninter.exception.AuthenticationException;
import com.zalrofen.moninter.exception.FidException;
import com.zalrofen.moninter.exception.NetworkException;
import com.zalrofen.moninter.exception.RefClientException;
import com.zalrofen.moninter.model.FidCardV2;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.sql.SQLUtils;
import com.zalrofen.moninter.ui.BaseActivity;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Calendar;

/**
 * Keeps the signed-in user in memory and runs the account calls through HttpService. The async
 * methods give no return value and report every outcome by posting an event on BusProvider's bus,
 * usually from a worker thread.
 */
public class DataManager {
    private User currentUser;
    /**
     * Both user-info refreshes set this back to false after a successful merge. No code in this
     * class sets it to true.
     */
    public boolean isUserInfoSync = false;
    private SQLUtils sqlUtils;

    /**
     * Needs a current user with a non-empty id. Otherwise a failed LoginUserEvent is posted at
     * once on the calling thread and no request is made. A successful refresh posts no event of
     * its own. Failures are reported by userInfosRequest.
     */
    public void getUserInfosAsync() {
        if (this.currentUser == null || TextUtils.isEmpty(this.currentUser.getId())) {
            LoginUserEvent loginEvent = new LoginUserEvent();
            loginEvent.setLoginDone(false);
            loginEvent.setErrorCode("");
            loginEvent.setErrorMessage("Aucun utilisateur connect\u00c3\u00a9");
            BusProvider.getInstance().post(loginEvent);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Null here means either the stored id or token was empty and no event went
                    // out, or userInfosRequest already posted a failed LoginUserEvent.
                    User user = DataManager.this.userInfosRequest();
                    if (user != null) {
                        // Id, email and password are copied from the in-memory user, so the merged
                        // user keeps the locally held values whatever the response held.
                        user.setId(DataManager.this.getUserId());
                        user.setEmail(DataManager.this.currentUser.getEmail());
                        user.setPassword(DataManager.this.currentUser.getPassword());
                        // The card, fid store and favorite store are carried over only when the
                        // old user's matching key (numfid, pdvFid, pdvPref) is non-empty.
                        // Otherwise the fetched user's own values stay.
                        if (!TextUtils.isEmpty(DataManager.this.currentUser.getNumfid())) {
                            user.setFidCardV2(DataManager.this.currentUser.getFidCardV2());
                        }
                        if (!TextUtils.isEmpty(DataManager.this.currentUser.getPdvFid())) {
                            user.setFidStore(DataManager.this.currentUser.getFidStore());
                        }
                        if (!TextUtils.isEmpty(DataManager.this.currentUser.getPdvPref())) {
                            user.setFavoriteStore(DataManager.this.currentUser.getFavoriteStore());
                        }
                        // The field is replaced only after the merge, so the row written next
                        // holds the merged values.
                        DataManager.this.currentUser = user;
                        DataManager.this.insertOrUpdateUser(DataManager.this.currentUser);
                        DataManager.this.isUserInfoSync = false;
                    }
                } catch (IllegalStateException e) {
                    Log.e("erreur userInfoRequest", e.getMessage().toString());
                }
            }
        }).start();
    }

    /**
     * Same refresh as getUserInfosAsync, except that success also posts an InfoUserEvent carrying
     * the merged user. That event is posted only after insertOrUpdateUser returns. On a null
     * result no InfoUserEvent is posted, only whatever userInfosRequest reported.
     */
    public void getUserInfosAsyncAfterCreateFid() {
        InfoUserEvent result = new InfoUserEvent();
        if (this.currentUser == null || TextUtils.isEmpty(this.currentUser.getId())) {
            result.setLoginDone(false);
            result.setErrorCode("");
            result.setErrorMessage("Aucun utilisateur connect\u00c3\u00a9");
            BusProvider.getInstance().post(result);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                User user = DataManager.this.userInfosRequest();
                if (user != null) {
                    user.setId(DataManager.this.getUserId());
                    user.setEmail(DataManager.this.currentUser.getEmail());
                    user.setPassword(DataManager.this.currentUser.getPassword());
                    if (!TextUtils.isEmpty(DataManager.this.currentUser.getNumfid())) {
                        user.setFidCardV2(DataManager.this.currentUser.getFidCardV2());
                    }
                    if (!TextUtils.isEmpty(DataManager.this.currentUser.getPdvFid())) {
                        user.setFidStore(DataManager.this.currentUser.getFidStore());
                    }
                    if (!TextUtils.isEmpty(DataManager.this.currentUser.getPdvPref())) {
                        user.setFavoriteStore(DataManager.this.currentUser.getFavoriteStore());
                    }
                    DataManager.this.currentUser = user;
                    DataManager.this.insertOrUpdateUser(DataManager.this.currentUser);
                    result.setUser(user);
                    BusProvider.getInstance().post(result);
                    DataManager.this.isUserInfoSync = false;
                }
            }
        }).start();
    }

    /**
     * Runs the request on the caller's thread. The stored id and token are only checked for
     * presence. The request itself is built from u's last name, first name, numfid and birth date.
     * Returns null without any event when id or token is empty. Returns null after posting a
     * failed LoginUserEvent when the request throws.
     */
    public FidCardV2 userInfosFidRequest(User u) {
        if (TextUtils.isEmpty(getUserId()) || TextUtils.isEmpty(getAuthentToken())) {
            return null;
        }
        FidCardV2 fid = null;
        try {
            fid = HttpService.fidSoldev2(u.getLastName(), u.getFirstName(), u.getNumfid(), u.getBirthDate());
            // The sync time is saved whenever fidSoldev2 returns without throwing, even when it
            // returns null.
            saveFidSync(Calendar.getInstance().getTime());
            return fid;
        } catch (IOException e) {
            LoginUserEvent loginEvent = new LoginUserEvent();
            loginEvent.setLoginDone(false);
            loginEvent.setErrorCode("");
            loginEvent.setErrorMessage(e.getMessage());
            BusProvider.getInstance().post(loginEvent);
            e.printStackTrace();
            return null;
        } catch (AuthenticationException e2) {
            LoginUserEvent loginEvent = new LoginUserEvent();
            loginEvent.setLoginDone(false);
            loginEvent.setErrorCode(e2.getErrorCode());
            loginEvent.setErrorMessage(e2.getMessage());
            BusProvider.getInstance().post(loginEvent);
            e2.printStackTrace();
            return null;
        } catch (NetworkException e3) {
            LoginUserEvent loginEvent2 = new LoginUserEvent();
            loginEvent2.setLoginDone(false);
            // NetworkException's code goes through String.valueOf, while AuthenticationException's
            // code is set directly.
            loginEvent2.setErrorCode(String.valueOf(e3.getErrorCode()));
            loginEvent2.setErrorMessage(e3.getMessage());
            BusProvider.getInstance().post(loginEvent2);
            e3.printStackTrace();
            return null;
        } catch (FidException e4) {
            LoginUserEvent loginEvent = new LoginUserEvent();
            loginEvent.setLoginDone(false);
            loginEvent.setErrorCode(String.valueOf(e4.getErrorCode()));
            loginEvent.setErrorMessage(e4.getErrorMessage());
            BusProvider.getInstance().post(loginEvent);
            e4.printStackTrace();
            return null;
        } catch (NullPointerException e5) {
            LoginUserEvent loginEvent2 = new LoginUserEvent();
            loginEvent2.setLoginDone(false);
            loginEvent2.setErrorCode("Null Pointer Exception");
            loginEvent2.setErrorMessage("Fid Solde Null Pointer Exception");
            BusProvider.getInstance().post(loginEvent2);
            e5.printStackTrace();
            return null;
        }
    }

    /**
     * Runs on the caller's thread. It returns the server's user, or null. Null comes without an
     * event when id or token is empty. In every caught failure, null comes after a failed
     * LoginUserEvent has been posted.
     */
    public User userInfosRequest() {
        if (TextUtils.isEmpty(getUserId()) || TextUtils.isEmpty(getAuthentToken())) {
            return null;
        }
        // Never assigned, so every failure branch returns null.
        User user = null;
        try {
            return HttpService.getUserInfos(getUserId(), getAuthentToken(), "false");
        } catch (IOException e) {
            LoginUserEvent loginEvent = new LoginUserEvent();
            loginEvent.setLoginDone(false);
            loginEvent.setErrorCode("");
            loginEvent.setErrorMessage(e.getMessage());
            BusProvider.getInstance().post(loginEvent);
            e.printStackTrace();
            return user;
        } catch (AuthenticationException e2) {
            LoginUserEvent loginEvent = new LoginUserEvent();
            loginEvent.setLoginDone(false);
            loginEvent.setErrorCode(e2.getErrorCode());
            loginEvent.setErrorMessage(e2.getMessage());
            BusProvider.getInstance().post(loginEvent);
            e2.printStackTrace();
            return user;
        } catch (NetworkException e3) {
            LoginUserEvent loginEvent2 = new LoginUserEvent();
            loginEvent2.setLoginDone(false);
            loginEvent2.setErrorCode(String.valueOf(e3.getErrorCode()));
            loginEvent2.setErrorMessage(e3.getMessage());
            BusProvider.getInstance().post(loginEvent2);
            e3.printStackTrace();
            return user;
        } catch (RefClientException e4) {
            LoginUserEvent loginEvent = new LoginUserEvent();
            loginEvent.setLoginDone(false);
            loginEvent.setErrorCode(e4.getErrorCode());
            loginEvent.setErrorMessage(e4.getErrorMessage());
            BusProvider.getInstance().post(loginEvent);
            e4.printStackTrace();
            return user;
        } catch (IllegalStateException e5) {
            LoginUserEvent loginEvent2 = new LoginUserEvent();
            loginEvent2.setLoginDone(false);
            loginEvent2.setErrorCode("");
            loginEvent2.setErrorMessage(e5.getMessage());
            BusProvider.getInstance().post(loginEvent2);
            e5.printStackTrace();
            return user;
        }
    }

    /**
     * The context must be a BaseActivity, because toasts are posted through its handler from the
     * worker thread.
     */
    public void deleteUserAccount(Context context) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Gives this worker thread its own Looper. Code run here that needs a Looper
                    // on the current thread would otherwise throw.
                    Looper.prepare();
                    // These preferences are reset before the credentials are checked. They are
                    // therefore reset even when the deletion is refused or the request fails.
                    DataManager.this.savePdvPref(null);
                    DataManager.this.savePdvPrefDefaultPopupDisplayed(false);
                    DataManager.this.savePdvPrefDefined(false);
                    DataManager.this.saveIsBatchPushAllowed(true);
                    DeleteUserEvent event;
                    if (TextUtils.isEmpty(DataManager.this.getAuthentToken()) || TextUtils.isEmpty(DataManager.this.getUserId())) {
                        ((BaseActivity) context).getHandler().post(new Runnable() {
                            public void run() {
                                // 0 is Toast.LENGTH_SHORT.
                                Toast.makeText(context, "Echec lors de la suppression", 0).show();
                            }
                        });
                        event = new DeleteUserEvent(false);
                    } else {
                        DataManager.this.currentUser = DataManager.this.getCurrentUser();
                        // The server deletion runs first. If it throws, the token, id and local
                        // row are all kept and DeleteUserEvent(false) is posted.
                        HttpService.deleteUser(DataManager.this.getUserId(), DataManager.this.getAuthentToken());
                        DataManager.this.saveAuthentToken(null);
                        DataManager.this.saveUserId(null);
                        // Uses currentUser's id because the stored id was cleared just above, so
                        // getUserId would no longer find this row.
                        DataManager.this.sqlUtils.deleteUser(DataManager.this.currentUser.getId());
                        DataManager.this.deleteLocalUser();
                        ((BaseActivity) context).getHandler().post(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "Suppression r\u00e9ussie", 0).show();
                            }
                        });
                        event = new DeleteUserEvent(true);
                    }
                    BusProvider.getInstance().post(event);
                    Looper.loop();
                } catch (IOException e) {
                    e.printStackTrace();
                    BusProvider.getInstance().post(new DeleteUserEvent(false));
                } catch (AuthenticationException e2) {
                    e2.printStackTrace();
                    BusProvider.getInstance().post(new DeleteUserEvent(false));
                } catch (NetworkException e3) {
                    e3.printStackTrace();
                    BusProvider.getInstance().post(new DeleteUserEvent(false));
                } catch (RefClientException e4) {
                    e4.printStackTrace();
                    BusProvider.getInstance().post(new DeleteUserEvent(false));
                }
            }
        }).start();
    }

    /**
     * Any exception yields ForgetPasswordEvent(false, null). The email is passed on only when the
     * call returns.
     */
    public void forgetPasswordRequest(String email) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    BusProvider.getInstance().post(new ForgetPasswordEvent(HttpService.forgetPassword(email), email));
                } catch (Exception e) {
                    BusProvider.getInstance().post(new ForgetPasswordEvent(false, null));
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Any exception yields RenewActivationTokenEvent(false, null). The email is passed on only
     * when the call returns.
     */
    public void renewActiovationTokenRequest(String email) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    BusProvider.getInstance().post(new RenewActivationTokenEvent(HttpService.renewActivationTokenAccount(email), email));
                } catch (Exception e) {
                    BusProvider.getInstance().post(new RenewActivationTokenEvent(false, null));
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * With no stored id or token, nothing is sent and no event is posted. A false reply from the
     * server keeps the local session. A thrown exception clears it anyway.
     */
    public void disconnectUserRequest() {
        if (!TextUtils.isEmpty(getUserId()) && !TextUtils.isEmpty(getAuthentToken())) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if (HttpService.disconnectUser(DataManager.this.getUserId(), DataManager.this.getAuthentToken())) {
                            DataManager.this.localDisconnect();
                        }
                    } catch (Exception e) {
                        DataManager.this.localDisconnect();
                    }
                }
            }).start();
        }
    }

    /**
     * Runs on the caller's thread. From disconnectUserRequest that is a worker thread, so
     * DisconnectedUserEvent is posted from there.
     */
    public void localDisconnect() {
        // Must run before saveUserId(null), since it reads the stored id.
        this.sqlUtils.deleteUser(getUserId());
        this.sqlUtils.deleteShoppingLists();
        this.sqlUtils.deleteShoppingLists();
        saveUserRegisteredServerLDC(true);
        saveAuthentToken(null);
        saveUserId(null);
        BusProvider.getInstance().post(new DisconnectedUserEvent(true));
    }

    /**
     * Sends the user returned by DataManager.getInstance().getCurrentUser(), which also replaces
     * this field first. The stored id and token are passed as they are, without an emptiness check
     * here. A false result posts an event with a fixed message and an empty code.
     */
    public void modifyUserInfos() {
        new Thread(new Runnable() {
            public void run() {
                ModifyUserEvent modifyEvent;
                DataManager.this.currentUser = DataManager.getInstance().getCurrentUser();
                try {
                    boolean result = HttpService.modifyUserInfos(DataManager.this.currentUser, DataManager.this.getUserId(), DataManager.this.getAuthentToken());
                    modifyEvent = new ModifyUserEvent();
                    if (result) {
                        modifyEvent.setUser(DataManager.this.currentUser);
                    } else {
                        modifyEvent.setErrorCode("");
                        modifyEvent.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur");
                    }
                    BusProvider.getInstance().post(modifyEvent);
                } catch (SocketTimeoutException e) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e.printStackTrace();
                } catch (IOException e2) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e2.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e2.printStackTrace();
                } catch (AuthenticationException e3) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode(e3.getErrorCode());
                    modifyEvent.setErrorMessage(e3.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e3.printStackTrace();
                } catch (NetworkException e4) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode(String.valueOf(e4.getErrorCode()));
                    modifyEvent.setErrorMessage(e4.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e4.printStackTrace();
                } catch (RefClientException e5) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode(e5.getErrorCode());
                    modifyEvent.setErrorMessage(e5.getErrorMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e5.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same flow as modifyUserInfos(), but it sends the given user and leaves currentUser
     * untouched. On success the event carries that same user object.
     */
    public void modifyUserInfos(User user) {
        new Thread(new Runnable() {
            public void run() {
                ModifyUserEvent modifyEvent;
                try {
                    boolean result = HttpService.modifyUserInfos(user, DataManager.this.getUserId(), DataManager.this.getAuthentToken());
                    modifyEvent = new ModifyUserEvent();
                    if (result) {
                        modifyEvent.setUser(user);
                    } else {
                        modifyEvent.setErrorCode("");
                        modifyEvent.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur");
                    }
                    BusProvider.getInstance().post(modifyEvent);
                } catch (SocketTimeoutException e) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e.printStackTrace();
                } catch (IOException e2) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e2.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e2.printStackTrace();
                } catch (AuthenticationException e3) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode(e3.getErrorCode());
                    modifyEvent.setErrorMessage(e3.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e3.printStackTrace();
                } catch (NetworkException e4) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode(String.valueOf(e4.getErrorCode()));
                    modifyEvent.setErrorMessage(e4.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e4.printStackTrace();
                } catch (RefClientException e5) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode(e5.getErrorCode());
                    modifyEvent.setErrorMessage(e5.getErrorMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e5.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same as modifyUserInfos(User), except that every outcome is posted as a
     * ModifyUserForFidEvent.
     */
    public void modifyUserInfosForFid(User user) {
        new Thread(new Runnable() {
            public void run() {
                ModifyUserForFidEvent modifyEvent;
                try {
                    boolean result = HttpService.modifyUserInfos(user, DataManager.this.getUserId(), DataManager.this.getAuthentToken());
                    modifyEvent = new ModifyUserForFidEvent();
                    if (result) {
                        modifyEvent.setUser(user);
                    } else {
                        modifyEvent.setErrorCode("");
                        modifyEvent.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur");
                    }
                    BusProvider.getInstance().post(modifyEvent);
                } catch (SocketTimeoutException e) {
                    modifyEvent = new ModifyUserForFidEvent();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e.printStackTrace();
                } catch (IOException e2) {
                    modifyEvent = new ModifyUserForFidEvent();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e2.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e2.printStackTrace();
                } catch (AuthenticationException e3) {
                    modifyEvent = new ModifyUserForFidEvent();
                    modifyEvent.setErrorCode(e3.getErrorCode());
                    modifyEvent.setErrorMessage(e3.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e3.printStackTrace();
                } catch (NetworkException e4) {
                    modifyEvent = new ModifyUserForFidEvent();
                    modifyEvent.setErrorCode(String.valueOf(e4.getErrorCode()));
                    modifyEvent.setErrorMessage(e4.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e4.printStackTrace();
                } catch (RefClientException e5) {
                    modifyEvent = new ModifyUserForFidEvent();
                    modifyEvent.setErrorCode(e5.getErrorCode());
                    modifyEvent.setErrorMessage(e5.getErrorMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e5.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same as modifyUserInfos(User), except that every outcome is posted as a
     * ModifyUserForRequalifCulot2Event.
     */
    public void modifyUserInfosForRequalif(User user) {
        new Thread(new Runnable() {
            public void run() {
                ModifyUserForRequalifCulot2Event modifyEvent;
                try {
                    boolean result = HttpService.modifyUserInfos(user, DataManager.this.getUserId(), DataManager.this.getAuthentToken());
                    modifyEvent = new ModifyUserForRequalifCulot2Event();
                    if (result) {
                        modifyEvent.setUser(user);
                    } else {
                        modifyEvent.setErrorCode("");
                        modifyEvent.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur");
                    }
                    BusProvider.getInstance().post(modifyEvent);
                } catch (SocketTimeoutException e) {
                    modifyEvent = new ModifyUserForRequalifCulot2Event();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e.printStackTrace();
                } catch (IOException e2) {
                    modifyEvent = new ModifyUserForRequalifCulot2Event();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e2.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e2.printStackTrace();
                } catch (AuthenticationException e3) {
                    modifyEvent = new ModifyUserForRequalifCulot2Event();
                    modifyEvent.setErrorCode(e3.getErrorCode());
                    modifyEvent.setErrorMessage(e3.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e3.printStackTrace();
                } catch (NetworkException e4) {
                    modifyEvent = new ModifyUserForRequalifCulot2Event();
                    modifyEvent.setErrorCode(String.valueOf(e4.getErrorCode()));
                    modifyEvent.setErrorMessage(e4.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e4.printStackTrace();
                } catch (RefClientException e5) {
                    modifyEvent = new ModifyUserForRequalifCulot2Event();
                    modifyEvent.setErrorCode(e5.getErrorCode());
                    modifyEvent.setErrorMessage(e5.getErrorMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e5.printStackTrace();
                }
            }
        }).start();
    }
}
