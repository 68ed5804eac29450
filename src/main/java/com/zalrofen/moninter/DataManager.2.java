package com.zalrofen.moninter;
import android.text.TextUtils;
import com.zalrofen.moninter.com.HttpService;
import com.zalrofen.moninter.com.response.LoginResponse;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.CreateAccountEvent;
import com.zalrofen.moninter.event.LoginUserChangePwdEvent;
import com.zalrofen.moninter.event.LoginUserEvent;
import com.zalrofen.moninter.exception.AuthenticationException;
import com.zalrofen.moninter.exception.NetworkException;
import com.zalrofen.moninter.exception.RefClientException;
import com.zalrofen.moninter.model.ApiProduit;
import com.zalrofen.moninter.model.BenefitCategory;
import com.zalrofen.moninter.model.FidCardV2;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.model.UserModification;
import com.zalrofen.moninter.utils.RcUserUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class DataManager {

    private User currentUser;

    public void loginRequest(final String email, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getLocalUser();
                    LoginResponse authResponse = HttpService.login(email, password);
                    saveAuthentToken(authResponse.getToken());
                    saveUserId(authResponse.getId());
                    currentUser = HttpService.getUserInfos(authResponse.getId(), getAuthentToken(), "true");

                    if (currentUser.getIsPro().equals("false")) {
                        currentUser.setPassword(password);
                        currentUser.setId(authResponse.getId());
                        currentUser.setActivating(false);

                        /** Register the user on the LDC server **/
                        try {
                            HttpService.createRcUserOnLDC(currentUser, String.valueOf(Calendar.getInstance().getTime().getTime()));
                            saveUserRegisteredServerLDC(true);
                        } catch (Exception ex) {
                            saveUserRegisteredServerLDC(false);
                        }

                        /* Set Optim params */
                        currentUser.setOptimEmail(currentUser.isOptimEmail());
                        currentUser.setOptimPartners(currentUser.isOptimPartners());
                        currentUser.setOptimMail(currentUser.isOptimMail());
                        currentUser.setOptimCell(currentUser.isOptimCell());
                        currentUser.setOptimLandLine(currentUser.isOptimLandLine());

                        if (!TextUtils.isEmpty(currentUser.getNumfid())) {
                            FidCardV2 fidCard;
                            try {
                                if (currentUser.getBirthDate() != null && !currentUser.getBirthDate().equals("")) {
                                    fidCard = HttpService.fidSoldev2(currentUser.getLastName(), currentUser.getFirstName(), currentUser.getNumfid(), currentUser.getBirthDate());
                                    currentUser.setPdvFid(fidCard.getPdv());
                                    currentUser.setFidCardV2(fidCard);
                                    currentUser.setIsFidAvailable(true);
                                    Store pdv = HttpService.getPdv(currentUser.getPdvFid());
                                    currentUser.setFidStore(pdv);
                                    saveFidSync(Calendar.getInstance().getTime());
                                } else {
                                    HttpService.modifyUserInfos(RcUserUtils.CreateUserForSuppFidAdd(currentUser), getUserId(), getAuthentToken());
                                    currentUser.setFidCardV2(null);
                                    currentUser.setFidStore(null);
                                    currentUser.setNumfid(null);
                                    currentUser.setPdvFid("");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (currentUser.getPdvPref() != null && !TextUtils.isEmpty(currentUser.getPdvPref())) {
                            savePdvPref(currentUser.getPdvPref());
                            savePdvPrefDefined(true);
                            savePdvPrefDefaultPopupDisplayed(true);
                        } else {
                            if (getPdvPref() != null && !TextUtils.isEmpty(getPdvPref())) {
                                currentUser.setPdvPref(getPdvPref());
                            }
                        }

                        if (!TextUtils.isEmpty(currentUser.getPdvDrv())) {
                            savePdvDrv(currentUser.getPdvDrv());
                            savePdvDrvDefined(true);
                        }

                        if (!TextUtils.isEmpty(currentUser.getPdvPref())) {
                            try {
                                Store pdvFav = HttpService.getPdv(currentUser.getPdvPref());
                                currentUser.setFavoriteStore(pdvFav);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        insertOrUpdateUser(currentUser);

                        ArrayList<UserModification> modifUser = currentUser.getModification();
                        String isFidOk = currentUser.getFidOk();

                        if (!TextUtils.isEmpty(currentUser.getNumfid())) {
                            try {
                                ArrayList<Load2CardVoucher> benefitV2s;
                                ArrayList<BenefitCategory> benefitCategories;
                                benefitV2s = HttpService.getLoad2CardWs1();
                                benefitCategories = HttpService.getCategoriesLoad2CardWs4();

                                if (benefitV2s != null && benefitV2s.size() != 0) {
                                    clearPersonnalBenefit();
                                    for (Load2CardVoucher benefit : benefitV2s) {
                                        getInstance().savePersonalBenefitV2(benefit);
                                        ApiProduit apiProduit = new ApiProduit();
                                        apiProduit.fromPersonnalBenefitV2(benefit);
                                        if (getInstance().getZoom(apiProduit.idProduit) == null) {
                                            getInstance().insertZoom(apiProduit.toZoomArticle());
                                            getInstance().insertCatalogArticle(apiProduit.toCatalogArticle());
                                        }
                                    }

                                    if (benefitCategories != null && benefitCategories.size() > 0) {
                                        clearAllBenefitCategories();
                                        for (BenefitCategory category : benefitCategories) {
                                            getInstance().savePersonalBenefitCategoryV2(category);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                //Benefit V2 not available : do nothing
                            }
                        }

                        if (!currentUser.isLocalUser()) {
                            deleteLocalUser();
                        }

                        getInstance().getCurrentUser();
                        deleteShoppingListForOtherUser();

                        LoginUserEvent loginEvent = new LoginUserEvent();
                        loginEvent.setLoginDone(true);

                        if (modifUser != null && modifUser.size() > 0) {
                            DataManager.this.currentUser.setModification(modifUser);
                        }

                        if (isFidOk != null && !isFidOk.equals("")) {
                            DataManager.this.currentUser.setFidOk(isFidOk);
                        }

                        loginEvent.setUser(DataManager.this.currentUser);
                        sendInitialBatchUserData();

                        BusProvider.getInstance().post(loginEvent);
                    } else {
                        LoginUserEvent loginEvent = new LoginUserEvent();
                        loginEvent.setLoginDone(false);
                        loginEvent.setErrorCode("erreur.compte.professionel");
                        loginEvent.setErrorMessage("");
                        BusProvider.getInstance().post(loginEvent);
                    }
                } catch (IOException e) {
                    LoginUserEvent loginEvent = new LoginUserEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode("");
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    LoginUserEvent loginEvent = new LoginUserEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    LoginUserEvent loginEvent = new LoginUserEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(String.valueOf(e.getErrorCode()));
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    LoginUserEvent loginEvent = new LoginUserEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getErrorMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (NullPointerException ex) {
                    LoginUserEvent loginEvent = new LoginUserEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode("Null Pointer Exception");
                    loginEvent.setErrorMessage("Fid Solde Null Pointer Exception");
                    BusProvider.getInstance().post(loginEvent);
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    public void loginRequestForPwd(final String email, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getLocalUser();
                    HttpService.login(email, password);
                    LoginUserChangePwdEvent loginEvent = new LoginUserChangePwdEvent();
                    loginEvent.setLoginDone(true);
                    BusProvider.getInstance().post(loginEvent);
                } catch (IOException e) {
                    LoginUserChangePwdEvent loginEvent = new LoginUserChangePwdEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode("");
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    LoginUserChangePwdEvent loginEvent = new LoginUserChangePwdEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    LoginUserChangePwdEvent loginEvent = new LoginUserChangePwdEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(String.valueOf(e.getErrorCode()));
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    LoginUserChangePwdEvent loginEvent = new LoginUserChangePwdEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getErrorMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void createAccountRequest(final String email, final String password, final boolean acceptNewsletter, final boolean acceptShare) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataManager.this.getCurrentUser();
                    boolean isAccountCreated = HttpService.createAccount(email, password, acceptNewsletter, acceptShare);

                    CreateAccountEvent loginEvent = new CreateAccountEvent();

                    if (isAccountCreated) {
                        if (DataManager.this.currentUser == null) {
                            DataManager.this.currentUser = new User();
                        }

                        DataManager.this.currentUser.setEmail(email);
                        DataManager.this.currentUser.setPassword(password);
                        DataManager.this.currentUser.setActivating(true);

                        if (!TextUtils.isEmpty(getPdvPref())) {
                            DataManager.this.currentUser.setPdvPref(getPdvPref());
                            try {
                                Store pdvFav = HttpService.getPdv(DataManager.this.currentUser.getPdvPref());
                                DataManager.this.currentUser.setFavoriteStore(pdvFav);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        //Send user data to API
                        if (!TextUtils.isEmpty(currentUser.getFirstName()) || !TextUtils.isEmpty(currentUser.getLastName()) || !TextUtils.isEmpty(currentUser.getNumfid()) || !TextUtils.isEmpty(currentUser.getPdvPref()))
                            HttpService.modifyUserInfos(DataManager.this.currentUser, getUserId(), getAuthentToken());

                        insertOrUpdateUser(DataManager.this.currentUser);
                        if (!DataManager.this.currentUser.isLocalUser()) {
                            deleteLocalUser();
                        }
                        loginEvent.setLoginDone(true);
                        loginEvent.setUser(DataManager.this.currentUser);
                    } else {
                        loginEvent.setLoginDone(false);
                        loginEvent.setErrorCode("");
                        loginEvent.setErrorMessage("Une erreur s'est produite durant la création de votre compte.\nVeuillez réessayer ultérieurement.");
                    }
                    BusProvider.getInstance().post(loginEvent);
                } catch (IOException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode("");
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(String.valueOf(e.getErrorCode()));
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getErrorMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void createAccountRequestV2(final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataManager.this.getCurrentUser();
                    boolean isAccountCreated = HttpService.createAccountV2(user);

                    CreateAccountEvent loginEvent = new CreateAccountEvent();

                    if (isAccountCreated) {
                        if (DataManager.this.currentUser == null) {
                            DataManager.this.currentUser = new User();
                        }

                        DataManager.this.currentUser = user;
                        DataManager.this.currentUser.setActivating(true);

                        if (!TextUtils.isEmpty(getPdvPref())) {
                            DataManager.this.currentUser.setPdvPref(getPdvPref());
                            try {
                                Store pdvFav = HttpService.getPdv(DataManager.this.currentUser.getPdvPref());
                                DataManager.this.currentUser.setFavoriteStore(pdvFav);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        //Send user data to API
                        if (!TextUtils.isEmpty(currentUser.getFirstName()) || !TextUtils.isEmpty(currentUser.getLastName()) || !TextUtils.isEmpty(currentUser.getNumfid()) || !TextUtils.isEmpty(currentUser.getPdvPref()))
                            HttpService.modifyUserInfos(DataManager.this.currentUser, getUserId(), getAuthentToken());

                        insertOrUpdateUser(DataManager.this.currentUser);
                        if (!DataManager.this.currentUser.isLocalUser()) {
                            deleteLocalUser();
                        }
                        loginEvent.setLoginDone(true);
                        loginEvent.setUser(DataManager.this.currentUser);
                    } else {
                        loginEvent.setLoginDone(false);
                        loginEvent.setErrorCode("");
                        loginEvent.setErrorMessage("Une erreur s'est produite durant la création de votre compte.\nVeuillez réessayer ultérieurement.");
                    }
                    BusProvider.getInstance().post(loginEvent);
                } catch (IOException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode("");
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(String.valueOf(e.getErrorCode()));
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getErrorMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void createAccountProspectRequest(final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isAccountCreated = HttpService.createAccountProspect(user);

                    CreateAccountEvent loginEvent = new CreateAccountEvent();

                    if (isAccountCreated) {
                        loginEvent.setLoginDone(true);
                    } else {
                        loginEvent.setLoginDone(false);
                        loginEvent.setErrorCode("");
                        loginEvent.setErrorMessage("Une erreur s'est produite durant la création de votre compte.\nVeuillez réessayer ultérieurement.");
                    }
                    BusProvider.getInstance().post(loginEvent);
                } catch (IOException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode("");
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(String.valueOf(e.getErrorCode()));
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getErrorMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public User getUserInfosSync(boolean submitLocal) {
        User localUser = getCurrentUser();
        User user = null;
        if (localUser == null) return null;
        user = userInfosRequest();

        if (user != null) {
            user.setId(getUserId());
            user.setPassword(localUser.getPassword());

            if (localUser != null && !localUser.isLocalUser() && submitLocal) {
                if (TextUtils.isEmpty(user.getFirstName()))
                    user.setFirstName(localUser.getFirstName());
                if (TextUtils.isEmpty(user.getLastName()))
                    user.setLastName(localUser.getLastName());
                if (TextUtils.isEmpty(user.getNumfid())) {
                    user.setNumfid(localUser.getNumfid());
                    user.setPdvFid(localUser.getPdvFid());
                }
                try {
                    HttpService.modifyUserInfos(user, getUserId(), getAuthentToken());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    e.printStackTrace();
                } catch (NetworkException e) {
                    e.printStackTrace();
                } catch (RefClientException e) {
                    e.printStackTrace();
                }
            }

            if (user.getNumfid() != null && !user.getNumfid().equals("")) {
                FidCardV2 fidCard = userInfosFidRequest(user);
                user.setFidCardV2(fidCard);
            }

            if (DataManager.getInstance() != null)
                DataManager.getInstance().isUserInfoSync = false;
            insertOrUpdateUser(user);
        }
        return user;
    }
}
