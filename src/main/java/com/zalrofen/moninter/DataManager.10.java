package com.zalrofen.moninter;

import com.zalrofen.moninter.com.HttpService;
import com.zalrofen.moninter.event.ActivityBenefitsListWs3Event;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.ContributorAuthentifiedEvent;
import com.zalrofen.moninter.event.ContributorDeleteEvent;
import com.zalrofen.moninter.event.ContributorForContributorManageEvent;
import com.zalrofen.moninter.event.ContributorForLoginListEvent;
import com.zalrofen.moninter.event.ContributorForShoppingListEvent;
import com.zalrofen.moninter.event.ContributorForUserProfileEvent;
import com.zalrofen.moninter.event.ContributorInvitedEvent;
import com.zalrofen.moninter.event.ContributorListEvent;
import com.zalrofen.moninter.exception.AuthenticationException;
import com.zalrofen.moninter.exception.NetworkException;
import com.zalrofen.moninter.exception.RefClientException;
import com.zalrofen.moninter.model.ApiShoppingList;
import com.zalrofen.moninter.model.AuthentifiedContributor;
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.model.Customer;
import com.zalrofen.moninter.model.Load2CardResult;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.model.User;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Runs network calls on background threads for loading, deleting, inviting and
 * authenticating contributors, and uploads loaded benefit vouchers, then posts
 * the outcome on the event bus.
 */
public class DataManager {
    /**
     * Read only by the voucher upload. It must be set before that method is called, or the request
     * is never sent.
     */
    private User currentUser;

	/**
	 * Unlike the other methods, this runs on the calling thread, and the network call blocks it
	 * until the response arrives.
	 */
	public void upLoadLoadedPersonnalBenefitsV2ForBenefitActivity(ArrayList<Load2CardVoucher> PbList){
		final ActivityBenefitsListWs3Event result = new ActivityBenefitsListWs3Event();

		// There is one id per voucher, in list order. An empty list still produces an empty array,
		// and the request is still sent.
		String[] idList = new String[PbList.size()] ;
		int index = 0;
		for (Load2CardVoucher article : PbList) {
			idList[index++] = String.valueOf(article.getItmCode());

		}
		Load2CardResult avantages = null;
		try {
			// A null currentUser throws inside the try and is caught below, so an empty event is
			// posted. A null PbList throws before the try, and nothing is posted.
			avantages = HttpService.postLoad2CardWs3(currentUser.getNumfid(), currentUser.getEmail(), idList);
			// A null response leaves the loaded, failed and message fields unset on the posted
			// event.
			if(avantages != null){
				result.setLoaded(avantages.getLoaded());
				result.setFailed(avantages.getFailed());
				result.setErrorMessage(avantages.getCatalinaMsg());
			}
			
		} catch (Exception e) {
			// Failures leave the event empty; it is still posted below
		} finally{
			// Respond with results !
			BusProvider.getInstance().post(result);
		}
	}
	
	/**ASYNC CALLS**/
	public void loadContributorForLogin(final User user){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContributorForLoginListEvent result = new ContributorForLoginListEvent();
				// The flag starts false, so any path that reaches the finally block without
				// success posts a not-loaded event.
				result.setIsContributorListLoaded(false);
				try {
					//Dispatched Http call
					ArrayList<Contributor> contributor = HttpService.getContributors(user,String.valueOf(Calendar.getInstance().getTime().getTime()));
					// A null list and an empty list are both reported as not loaded, and the
					// database is left untouched.
					if(contributor == null || contributor.size() == 0){
						result.setContributor(null);
						result.setIsContributorListLoaded(false);
					}
					else{
						//Set results
						result.setContributor(contributor);
						result.setIsContributorListLoaded(true);
						//Store in DB
						DataManager.getInstance().getSqlUtils().deleteAllContributorRelation();
						for(Contributor contrib : contributor){
							// Only contributors whose state is true are stored. The event still
							// carries the full list, inactive ones included.
							if(contrib.getStateValueBool() == true){
								DataManager.this.insertContributor(contrib);
								DataManager.this.insertContributorListRelation(contrib);
							}


						}
					}
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					// IOException has no error code of its own, so an empty code is sent.
					// Subscribers must not expect a numeric value here.
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				}finally {
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}

	public void loadContributorForShoppingList(final User user){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContributorForShoppingListEvent result = new ContributorForShoppingListEvent();
				result.setIsContributorListLoaded(false);
				try {
					//Dispatched Http call
					ArrayList<Contributor> contributor = HttpService.getContributors(user,String.valueOf(Calendar.getInstance().getTime().getTime()));
					if(contributor == null || contributor.size() == 0){
						result.setContributor(null);
						result.setIsContributorListLoaded(false);
					}
					else{
						//Set results
						result.setContributor(contributor);
						result.setIsContributorListLoaded(true);
						//Store in DB
						DataManager.getInstance().getSqlUtils().deleteAllContributorRelation();
						for(Contributor contrib : contributor){
							if(contrib.getStateValueBool() == true){
								DataManager.this.insertContributor(contrib);
								DataManager.this.insertContributorListRelation(contrib);
							}


						}
					}
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				}catch (IllegalStateException e) {
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				}
				finally {
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}

	public void loadContributorForUserProfile(final User user){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContributorForUserProfileEvent result = new ContributorForUserProfileEvent();
				result.setIsContributorListLoaded(false);
				try {
					ArrayList<Contributor> contributor = HttpService.getContributors(user,String.valueOf(Calendar.getInstance().getTime().getTime()));
					if(contributor == null || contributor.size() == 0){
						//No results
						result.setContributor(null);
						result.setIsContributorListLoaded(false);
					}
					else{
						result.setContributor(contributor);
						result.setIsContributorListLoaded(true);
						//Store in DB
						DataManager.this.getSqlUtils().deleteAllContributorRelation();

						for(Contributor contrib : contributor){
							if(contrib.getStateValueBool() == true){
								DataManager.this.insertContributor(contrib);
								DataManager.this.insertContributorListRelation(contrib);

							}
						}
					}
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (NullPointerException e) {
                    result.setErrorCode("");
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListLoaded(false);
                    e.printStackTrace();
                }catch (IllegalStateException e) {
                    result.setErrorCode("");
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListLoaded(false);
                    e.printStackTrace();
                }
				finally {
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}


	public void loadContributorForContributorManage(final User user){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContributorForContributorManageEvent result = new ContributorForContributorManageEvent();
				result.setIsContributorListLoaded(false);
				try {
					//Dispatched Http call
					ArrayList<Contributor> contributor = HttpService.getContributors(user,String.valueOf(Calendar.getInstance().getTime().getTime()));
					if(contributor == null || contributor.size() == 0){
						result.setContributor(null);
						result.setIsContributorListLoaded(false);
					}
					else{
						//Set results
						result.setContributor(contributor);
						result.setIsContributorListLoaded(true);
						//Store in DB
						DataManager.getInstance().getSqlUtils().deleteAllContributorRelation();
						// Unlike the other loaders, this one stores every contributor whatever its
						// state, so the database also holds inactive ones afterwards.
						for(Contributor contrib : contributor){
								DataManager.this.insertContributor(contrib);
								DataManager.this.insertContributorListRelation(contrib);
							}
						}
					
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} finally {
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}
	
	public void loadContributor(final User user){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContributorListEvent result = new ContributorListEvent();
				result.setIsContributorListLoaded(false);
				try {
					//Dispatched Http call
					ArrayList<Contributor> contributor = HttpService.getContributors(user,String.valueOf(Calendar.getInstance().getTime().getTime()));
					if(contributor == null || contributor.size() == 0){
						result.setContributor(null);
						result.setIsContributorListLoaded(false);
					}
					else{
						//Set results
						result.setContributor(contributor);
						result.setIsContributorListLoaded(true);
						//Store in DB
						DataManager.getInstance().getSqlUtils().deleteAllContributorRelation();
						for(Contributor contrib : contributor){
							if(contrib.getStateValueBool() == true){
								DataManager.this.insertContributor(contrib);
								DataManager.this.insertContributorListRelation(contrib);
							}
							

						}
					}
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} finally {
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}
	
	
	/**
	 * Posts the same ContributorListEvent as loadContributor but never touches the database.
	 * Subscribers cannot tell which of the two produced an event.
	 */
	public void loadContribuable(final User user){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContributorListEvent result = new ContributorListEvent();
				result.setIsContributorListLoaded(false);
				try {
					ArrayList<Contributor> contributor = HttpService.getContributors(user,String.valueOf(Calendar.getInstance().getTime().getTime()));
					if(contributor == null || contributor.size() == 0){
						//No results
						result.setContributor(null);
						result.setIsContributorListLoaded(false);
					}
					else{
						//Set results
						result.setContributor(contributor);
						result.setIsContributorListLoaded(true);
					}
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} finally {
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}

	public void deleteContributor(final User user, final String idContributeur){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContributorDeleteEvent result = new ContributorDeleteEvent();
				result.setIsContributorDeleted(false);
				try {
					//Dispatched Http call
					HttpService.deleteContributors(user, idContributeur);
					// Deletion counts as successful only when deleteContributors returns without
					// throwing.
					result.setIsContributorDeleted(true);
				} catch (IOException e) {
					// Report errors !
					e.printStackTrace();
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
				} catch (AuthenticationException e) {
					// Report errors !
					e.printStackTrace();
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
				} catch (NetworkException e) {
					// Report errors !
					e.printStackTrace();
					// Here a NetworkException is reported with an empty code, unlike the loaders,
					// which send its numeric code.
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
				} catch (RefClientException e) {
					// Report errors !
					e.printStackTrace();
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
					
				}finally {
					if(result.getIsContributorDeleted()){
					}
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}
	/**
	 * Removes the given lists from a contributor in the background and posts a ContributorDeleteEvent.
	 */
	public void deleteListsContributor(final String idContributeur, final int[] idsLists){
		// Posts the same ContributorDeleteEvent type as deleteContributor, so a subscriber
		// receives both kinds of deletion and cannot tell them apart.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContributorDeleteEvent result = new ContributorDeleteEvent();
				result.setIsContributorDeleted(false);
				try {
					//Dispatched Http call
					HttpService.deleteListContributors(idContributeur, idsLists);
					result.setIsContributorDeleted(true);
				} catch (IOException e) {
					// Report errors !
					e.printStackTrace();
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
				} catch (AuthenticationException e) {
					// Report errors !
					e.printStackTrace();
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
				} catch (NetworkException e) {
					// Report errors !
					e.printStackTrace();
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
				} catch (RefClientException e) {
					// Report errors !
					e.printStackTrace();
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
					
				}finally {
					if(result.getIsContributorDeleted()){
					}
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}
	
	/**
	 * Invites a contributor in the background, stores the returned contributors
	 * and posts a ContributorInvitedEvent.
	 */
	public void sendContributorInvite(final User user, final String firstName,
										final String email,final String code, final ArrayList<Integer> listNumbers){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContributorInvitedEvent result = new ContributorInvitedEvent();
				result.setIsContributorInvited(false);
				try {
					//Dispatched Http call
					ArrayList<Contributor> contributor = HttpService.inviteContributor(user,
											email, firstName, code, listNumbers);
					// Any non-null list, even an empty one, counts as a successful invitation.
					if(contributor != null){
						
						result.setContributor(contributor);
						result.setIsContributorInvited(true);
					}else{
						//at this point lets return null
						result.setContributor(null);
						// A null response is reported as not invited, with no error code or
						// message.
						result.setIsContributorInvited(false);
					}
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorInvited(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorInvited(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorInvited(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorInvited(false);
					e.printStackTrace();
				} finally {
					// Storing happens in the finally block, before the post, so subscribers see
					// the database already updated. It is skipped for a null or empty list, which
					// leaves existing relations in place even when an empty list counted as
					// invited.
					if(result.getContributor() != null && result.getContributor().size() > 0){
						DataManager.getInstance().getSqlUtils().deleteAllContributorRelation();
						for(Contributor tempContributor : result.getContributor()){
							DataManager.getInstance().getSqlUtils().insertContributor(tempContributor, false);
							DataManager.getInstance().getSqlUtils().insertContributorListRelation(tempContributor);
						}
					}
					
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}
	/**
	 * Authenticates an invited contributor with the given e-mail and code, stores
	 * the shared lists and the contributor, and posts a ContributorAuthentifiedEvent.
	 */
	public void sendContributorInviteResponse(final String email,final String code){
		new Thread(new Runnable() {
			@Override
			public void run() {
				//new event ContributorAuthentifiedEvent
				ContributorAuthentifiedEvent result = new ContributorAuthentifiedEvent();
				// Collects the converted shared lists. It stays empty when nothing was shared or
				// authentication failed.
				ArrayList<ShoppingList> UpToDateContribuableShoppingList = new ArrayList<ShoppingList>();
				result.setIsContributorAuthentified(false);
				// The code is copied into the event before the call, so subscribers get it back on
				// failure too.
				result.setCode(code);
				try {
					//Dispatched Http call
					AuthentifiedContributor contributor = HttpService.authLdc(email,code);
					if(contributor != null){
						
						result.setContributor(contributor);
						// The flag is set to true before anything is stored locally, so it
						// reflects only the network result, not the database writes below.
						result.setIsContributorAuthentified(true);
						if(contributor != null && contributor.getSharedList() != null){
							for(ApiShoppingList asl : contributor.getSharedList()){
								 ShoppingList tempShoppingList = new ShoppingList();
								 tempShoppingList = asl.toShoppingList();
								 // Every shared list takes its owner fields from the first entry
								 // of getCustomerList(), cast to Customer. Shared lists therefore
								 // need a non-empty customer list. An unchecked exception here is
								 // not caught below; the finally block still posts the event, but
								 // the thread ends.
								 tempShoppingList.setOwnerName(((Customer) contributor.getCustomerList().get(0)).getFirstName());
								 tempShoppingList.setOwnerLastName(((Customer) contributor.getCustomerList().get(0)).getlastName());
								 tempShoppingList.setOwnerEmail(((Customer) contributor.getCustomerList().get(0)).getEmail());
								 tempShoppingList.setContributorNumber(contributor.getId());
								 tempShoppingList.setContributorState(1);
								 tempShoppingList.setContributorCode(code);
								 tempShoppingList.setContributorEmail(email);
								 UpToDateContribuableShoppingList.add(tempShoppingList);
							}
							/**
							 * insert contributor
							 */
							Contributor currentUserContributor = new Contributor();
							currentUserContributor.setFirstName(contributor.getFirstName());
							currentUserContributor.setEmail(contributor.getEmail());
							currentUserContributor.setSuppressed(0);
							currentUserContributor.setStateValue(contributor.getStateValue());
							currentUserContributor.setId(contributor.getId());
							/*
							1er - Is it local
							 */

							currentUserContributor.setIsLocal(1);
							// The second argument differs from the one used when storing invited
							// contributors.
							DataManager.this.getSqlUtils().insertContributor(currentUserContributor, true);

						}
						// Lists are written after the contributor insert, and only when authLdc
						// returned a contributor.
						DataManager.this.getSqlUtils().insertOrUpdateShoppingLists(UpToDateContribuableShoppingList);

					}else{
						//at this point lets return null
						result.setContributor(null);
						result.setIsContributorAuthentified(false);
					}
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorAuthentified(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorAuthentified(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorAuthentified(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorAuthentified(false);
					e.printStackTrace();
				} finally {
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}
	
}
