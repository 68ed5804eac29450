package com.zalrofen.moninter;

import android.content.Context;
import android.text.TextUtils;
import com.zalrofen.moninter.com.HttpService;
import com.zalrofen.moninter.com.response.GoogleApiMapResponse;
import com.zalrofen.moninter.com.response.PdvDataResponse;
import com.zalrofen.moninter.event.AdLoadedEvent;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.CreateAccountV2FindPdvEvent;
import com.zalrofen.moninter.event.FidCreateV2FindPdvEvent;
import com.zalrofen.moninter.event.FidDeletedEvent;
import com.zalrofen.moninter.event.FidDeletedFromLoginEvent;
import com.zalrofen.moninter.event.FindPdvEvent;
import com.zalrofen.moninter.exception.AuthenticationException;
import com.zalrofen.moninter.exception.NetworkException;
import com.zalrofen.moninter.exception.RefClientException;
import com.zalrofen.moninter.model.Ad;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.sql.SQLUtils;
import com.zalrofen.moninter.utils.CityComparator;
import com.zalrofen.moninter.utils.GeoLocUtils;
import com.zalrofen.moninter.utils.RcUserUtils;
import com.zalrofen.moninter.utils.StoreComparator;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class DataManager {
    private SQLUtils sqlUtils = null;

    private User currentUser = null;

    public void fidDelete() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FidDeletedEvent event = new FidDeletedEvent();
                if (currentUser == null || currentUser.getNumfid() == null || currentUser.getNumfid().equals("")) {
                    event.setFidDeleted(false);
                    event.setErrorCode("");
                    event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                    BusProvider.getInstance().post(event);
                } else {
                    try {
                        String fidToDelete = currentUser.getNumfid();
                        User tempUSer = RcUserUtils.CreateUserForSuppFidAdd(currentUser);
                        boolean userRegistered = HttpService.modifyUserInfos(tempUSer, getUserId(), getAuthentToken());
                        if (userRegistered) {
                            event.setFidDeleted(userRegistered);
                            currentUser.setFidCardV2(null);
                            currentUser.setNumfid("");
                            currentUser.setFidStore(null);
                            currentUser.setPdvFid("");
                            insertOrUpdateUser(currentUser, fidToDelete);
                            DataManager.getInstance().clearLoadedPersonnalBenefit();
                            DataManager.getInstance().clearPersonnalBenefit();
                        }
                    } catch (IOException e) {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                        e.printStackTrace();
                    } catch (AuthenticationException e) {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                        e.printStackTrace();
                    } catch (NetworkException e) {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                        e.printStackTrace();
                    } catch (RefClientException e) {
                        event.setErrorCode(e.getErrorCode());
                        event.setErrorMessage(e.getErrorMessage());
                        e.printStackTrace();
                    }
                    BusProvider.getInstance().post(event);
                }
            }
        }).start();
    }

    public void fidDeleteFromLogin(final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FidDeletedFromLoginEvent event = new FidDeletedFromLoginEvent();
                if (user == null) {
                    event.setFidDeleted(false);
                    event.setErrorCode("");
                    event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                    BusProvider.getInstance().post(event);
                } else {
                    try {
                        User tempUSer = RcUserUtils.CreateUserForSuppFidAdd(user);
                        String fidToDelete = user.getNumfid();
                        user.setFidCardV2(null);
                        user.setNumfid(null);
                        user.setFidStore(null);
                        user.setPdvFid(null);
                        boolean userRegistered = HttpService.modifyUserInfos(tempUSer, getUserId(), getAuthentToken());
                        if (userRegistered) {
                            event.setFidDeleted(userRegistered);
                            insertOrUpdateUser(user, fidToDelete);
                        }
                    } catch (IOException e) {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                        e.printStackTrace();
                    } catch (AuthenticationException e) {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                        e.printStackTrace();
                    } catch (NetworkException e) {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                        e.printStackTrace();
                    } catch (RefClientException e) {
                        event.setErrorCode(e.getErrorCode());
                        event.setErrorMessage(e.getErrorMessage());
                        e.printStackTrace();
                    }
                    BusProvider.getInstance().post(event);
                }
            }
        }).start();
    }

    public String loadJSONFromAsset(String fileName, Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public void getPdvData(Context context) {
        PdvDataResponse pdvData = HttpService.getPdvData(getPdvSync());
        if (pdvData == null && getTableSize("PDV") == 0) {
            pdvData = loadPdvFromJson(context);
        }
        if (pdvData != null) {

            savePdvSync(pdvData.getVersion());
            // The data is a list of SQL statements joined by this separator
            String sep = "<sep>";
            String[] splitted = pdvData.getDataList().split(sep);
            ArrayList<String> pdvList = new ArrayList<String>();
            ArrayList<String> serviceList = new ArrayList<String>();
            for (int i = 0; i < splitted.length; i++) {
                if (i == 0)
                    splitted[i] = splitted[i].replace("{\"statut\":\"ok\",\"data\":\"", "");
                splitted[i] = splitted[i].substring(0, splitted[i].length());
                if (splitted[i].contains("insert into PDV") || (splitted[i].contains("delete from PDV"))) {
                    pdvList.add(splitted[i]);
                } else {
                    if (splitted[i].contains("insert into SERVICE") || (splitted[i].contains("delete from SERVICE"))) {
                        serviceList.add(splitted[i]);
                    }
                }
            }

            if (sqlUtils != null)
                sqlUtils.insertOrUpdatePdvDatabase(pdvList);
            if (sqlUtils != null)
                sqlUtils.insertOrUpdateServiceDatabase(serviceList);
        }
    }

    public String[] getPdvCompletion(String p) {
        ArrayList<Store> storesList = sqlUtils.searchStores(p);
        String[] completionArray;

        ArrayList<String> possibilitiesList = new ArrayList<String>();
        if (storesList != null && !storesList.isEmpty()) {
            for (Store aStorePossibility : storesList) {
                if (!possibilitiesList.contains(aStorePossibility.getCity().trim()) && aStorePossibility.getCity().contains(p))
                    possibilitiesList.add(aStorePossibility.getCity());
                else if (!possibilitiesList.contains(aStorePossibility.getPostal().trim()) && aStorePossibility.getPostal().contains(p))
                    possibilitiesList.add(aStorePossibility.getPostal());
            }
            Collections.sort(possibilitiesList, new CityComparator());
            completionArray = Arrays.copyOf(possibilitiesList.toArray(), possibilitiesList.toArray().length, String[].class);
        } else {
            completionArray = new String[0];
        }
        return completionArray;
    }

    public void searchPdv(final String p, final double[] currentLocation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    double[] location;
                    ArrayList<Store> storesList;
                    if (currentLocation != null) {
                        location = currentLocation;
                    } else {
                        storesList = sqlUtils.searchStores(p);
                        location = new double[2];
                        if (storesList != null && storesList.size() == 1) {
                            location[0] = storesList.get(0).getLat();
                            location[1] = storesList.get(0).getLon();
                        } else {
                            GoogleApiMapResponse googleApiMapResponse = HttpService.getLocation(p);
                            if ((googleApiMapResponse.getAdressComponents() != null &&
                                    !googleApiMapResponse.getAdressComponents().isEmpty()) ||
                                    storesList == null || storesList.isEmpty()) {
                                if (googleApiMapResponse.getAdressComponents() != null &&
                                        googleApiMapResponse.getAdressComponents().size() > 1) {
                                    FindPdvEvent event = new FindPdvEvent(null, null, FindPdvEvent.PdvEventType.DISPLAY_POPUP);
                                    event.setAdressList(googleApiMapResponse.getAdressComponents());
                                    BusProvider.getInstance().post(event);
                                    return;
                                } else {
                                    location[0] = googleApiMapResponse.getLat();
                                    location[1] = googleApiMapResponse.getLng();
                                }
                            } else {
                                location[0] = storesList.get(0).getLat();
                                location[1] = storesList.get(0).getLon();
                            }
                        }
                    }
                    storesList = sqlUtils.getStores(false);
                    if (storesList == null) {
                        FindPdvEvent event = new FindPdvEvent();
                        event.setErrorMessage("Une erreur s'est produite durant la recherche de point de vente.\nVeuillez réessayer ultérieurement.");
                        BusProvider.getInstance().post(event);
                    } else {
                        for (Store aStore : storesList) {
                            aStore.setDistance((int) GeoLocUtils.distanceBetween(location[0], location[1], aStore.getLat(), aStore.getLon()));
                        }
                        Collections.sort(storesList, new StoreComparator());
                        ArrayList<Store> finalStoresList = new ArrayList<Store>();
                        for (int i = 0; i < 12 && i < storesList.size(); i++) {
                            finalStoresList.add(storesList.get(i));
                        }
                        if (TextUtils.isEmpty(p)) {
                            BusProvider.getInstance().post(new FindPdvEvent(finalStoresList, "position actuelle", FindPdvEvent.PdvEventType.DISPLAY_RESULTS));
                        } else {
                            BusProvider.getInstance().post(new FindPdvEvent(finalStoresList, p, FindPdvEvent.PdvEventType.DISPLAY_RESULTS));
                        }
                    }
                } catch (IOException e) {
                    FindPdvEvent event = new FindPdvEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    FindPdvEvent event = new FindPdvEvent();
                    event.setErrorCode(e.getErrorCode());
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    FindPdvEvent event = new FindPdvEvent();
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                }
            }
        }).start();
    }


    public void searchPdvCreateFidV2(final String p, final double[] currentLocation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    double[] location;
                    if (currentLocation != null) {
                        location = currentLocation;
                    } else {
                        ArrayList<Store> storesList = sqlUtils.searchStores(p);
                        location = new double[2];
                        if (storesList != null && storesList.size() == 1) {
                            location[0] = storesList.get(0).getLat();
                            location[1] = storesList.get(0).getLon();
                        } else {
                            GoogleApiMapResponse googleApiMapResponse = HttpService.getLocation(p);
                            if ((googleApiMapResponse.getAdressComponents() != null &&
                                    !googleApiMapResponse.getAdressComponents().isEmpty()) ||
                                    storesList == null || storesList.isEmpty()) {
                                if (googleApiMapResponse.getAdressComponents() != null &&
                                        googleApiMapResponse.getAdressComponents().size() > 1) {
                                    FidCreateV2FindPdvEvent event = new FidCreateV2FindPdvEvent(null, null, FidCreateV2FindPdvEvent.CreateAccountV2PdvEventType.DISPLAY_POPUP);
                                    event.setAdressList(googleApiMapResponse.getAdressComponents());
                                    BusProvider.getInstance().post(event);
                                    return;
                                } else {
                                    location[0] = googleApiMapResponse.getLat();
                                    location[1] = googleApiMapResponse.getLng();
                                }
                            } else {
                                location[0] = storesList.get(0).getLat();
                                location[1] = storesList.get(0).getLon();
                            }
                        }
                    }
                    ArrayList<Store> storesList = sqlUtils.getStores(false);
                    if (storesList == null) {
                        FidCreateV2FindPdvEvent event = new FidCreateV2FindPdvEvent();
                        event.setErrorMessage("Une erreur s'est produite durant la recherche de point de vente.\nVeuillez réessayer ultérieurement.");
                        BusProvider.getInstance().post(event);
                    } else {
                        for (Store aStore : storesList) {
                            aStore.setDistance((int) GeoLocUtils.distanceBetween(location[0], location[1], aStore.getLat(), aStore.getLon()));
                        }
                        Collections.sort(storesList, new StoreComparator());
                        ArrayList<Store> finalStoresList = new ArrayList<Store>();
                        for (int i = 0; i < 12 && i < storesList.size(); i++) {
                            finalStoresList.add(storesList.get(i));
                        }
                        if (TextUtils.isEmpty(p)) {
                            BusProvider.getInstance().post(new FidCreateV2FindPdvEvent(finalStoresList, "position actuelle", FidCreateV2FindPdvEvent.CreateAccountV2PdvEventType.DISPLAY_RESULTS));
                        } else {
                            BusProvider.getInstance().post(new FidCreateV2FindPdvEvent(finalStoresList, p, FidCreateV2FindPdvEvent.CreateAccountV2PdvEventType.DISPLAY_RESULTS));
                        }
                    }
                } catch (IOException e) {
                    FidCreateV2FindPdvEvent event = new FidCreateV2FindPdvEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    FidCreateV2FindPdvEvent event = new FidCreateV2FindPdvEvent();
                    event.setErrorCode(e.getErrorCode());
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    FidCreateV2FindPdvEvent event = new FidCreateV2FindPdvEvent();
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void searchPdvCreateAccountV2(final String p, final double[] currentLocation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    double[] location;
                    if (currentLocation != null) {
                        location = currentLocation;
                    } else {
                        ArrayList<Store> storesList = sqlUtils.searchStores(p);
                        location = new double[2];
                        if (storesList != null && storesList.size() == 1) {
                            location[0] = storesList.get(0).getLat();
                            location[1] = storesList.get(0).getLon();
                        } else {
                            GoogleApiMapResponse googleApiMapResponse = HttpService.getLocation(p);
                            if ((googleApiMapResponse.getAdressComponents() != null &&
                                    !googleApiMapResponse.getAdressComponents().isEmpty()) ||
                                    storesList == null || storesList.isEmpty()) {
                                if (googleApiMapResponse.getAdressComponents() != null &&
                                        googleApiMapResponse.getAdressComponents().size() > 1) {
                                    CreateAccountV2FindPdvEvent event = new CreateAccountV2FindPdvEvent(null, null, CreateAccountV2FindPdvEvent.CreateAccountV2PdvEventType.DISPLAY_POPUP);
                                    event.setAdressList(googleApiMapResponse.getAdressComponents());
                                    BusProvider.getInstance().post(event);
                                    return;
                                } else {
                                    location[0] = googleApiMapResponse.getLat();
                                    location[1] = googleApiMapResponse.getLng();
                                }
                            } else {
                                location[0] = storesList.get(0).getLat();
                                location[1] = storesList.get(0).getLon();
                            }
                        }
                    }
                    ArrayList<Store> storesList = sqlUtils.getStores(false);
                    if (storesList == null) {
                        CreateAccountV2FindPdvEvent event = new CreateAccountV2FindPdvEvent();
                        event.setErrorMessage("Une erreur s'est produite durant la recherche de point de vente.\nVeuillez réessayer ultérieurement.");
                        BusProvider.getInstance().post(event);
                    } else {
                        for (Store aStore : storesList) {
                            aStore.setDistance((int) GeoLocUtils.distanceBetween(location[0], location[1], aStore.getLat(), aStore.getLon()));
                        }
                        Collections.sort(storesList, new StoreComparator());
                        ArrayList<Store> finalStoresList = new ArrayList<Store>();
                        for (int i = 0; i < 12 && i < storesList.size(); i++) {
                            finalStoresList.add(storesList.get(i));
                        }
                        if (TextUtils.isEmpty(p)) {
                            BusProvider.getInstance().post(new CreateAccountV2FindPdvEvent(finalStoresList, "position actuelle", CreateAccountV2FindPdvEvent.CreateAccountV2PdvEventType.DISPLAY_RESULTS));
                        } else {
                            BusProvider.getInstance().post(new CreateAccountV2FindPdvEvent(finalStoresList, p, CreateAccountV2FindPdvEvent.CreateAccountV2PdvEventType.DISPLAY_RESULTS));
                        }
                    }
                } catch (IOException e) {
                    CreateAccountV2FindPdvEvent event = new CreateAccountV2FindPdvEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    CreateAccountV2FindPdvEvent event = new CreateAccountV2FindPdvEvent();
                    event.setErrorCode(e.getErrorCode());
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    CreateAccountV2FindPdvEvent event = new CreateAccountV2FindPdvEvent();
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void getAds() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Ad> adList = HttpService.getAds();
                    AdLoadedEvent event;
                    if (adList != null) {
                        event = new AdLoadedEvent(adList);
                    } else {
                        event = new AdLoadedEvent();
                    }
                    BusProvider.getInstance().post(event);
                } catch (IOException e) {
                    AdLoadedEvent event = new AdLoadedEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    AdLoadedEvent event = new AdLoadedEvent();
                    event.setErrorCode(e.getErrorCode());
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    AdLoadedEvent event = new AdLoadedEvent();
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
