/*
 * Holds address-confirmation state for screens that share the same ViewModel owner: the entered,
 * recommended and selected addresses, a list of place ids, and an observable selected flag.
 * isRecomendedAddress marks the entered address verified or not and then makes it the selection.
 */
package com.belremex.qebase;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.belremex.qebase.data.ConfirmedVehicleAddress;

import java.util.LinkedList;

public class SharedVehicleAddressViewmodel extends ViewModel {
    /**
     * Starts false and is only ever set from a primitive boolean, so getValue never returns null.
     */
    private final MutableLiveData<Boolean> selected = new MutableLiveData<Boolean>(false);
    private ConfirmedVehicleAddress selectedAddress;
    private ConfirmedVehicleAddress enteredAddress;
    private ConfirmedVehicleAddress recommendedAddress;
     private LinkedList<String> addressListPlaceId=new LinkedList<>();

    public void setSelected(boolean item) {
        selected.setValue(item);
    }

    public LiveData<Boolean> getSelected() {
        return selected;
    }

    public void setSelectedAddress(ConfirmedVehicleAddress address){
        this.selectedAddress = address;
    }
    public ConfirmedVehicleAddress getSelectedAddress(){
        return this.selectedAddress;
    }
    public ConfirmedVehicleAddress getRecommendedAddress() {
        return recommendedAddress;
    }

    public void setRecommendedAddress(ConfirmedVehicleAddress recommendedAddress) {
        this.recommendedAddress = recommendedAddress;
    }




    public boolean  isRecomendedAddress(){
         // Needs a non-null address from setEnteredAddress first, or this throws
         // NullPointerException; the method returns true whenever it completes.
         if(enteredAddress.equals(recommendedAddress)){
             this.enteredAddress.setVerified(true);
         }
         else{
              this.enteredAddress.setVerified(false);
         }
        setSelectedAddress(enteredAddress);
        if(!getSelected().getValue())
        setSelected(true);
       return true;
    }

    public void setAddressListPlaceId(LinkedList<String> addressListPlaceId){
        // Passing back this same list does nothing; without this check, clear would empty the
        // source before addAll copied it.
        if (addressListPlaceId == this.addressListPlaceId) return;
        this.addressListPlaceId.clear();
        this.addressListPlaceId.addAll(addressListPlaceId);
    }

    public LinkedList<String> getAddressListPlaceId(){
        return  this.addressListPlaceId;
    }

    public void setEnteredAddress(ConfirmedVehicleAddress enteredAddress) {
        this.enteredAddress=enteredAddress;
    }

    public ConfirmedVehicleAddress getEnteredAddress(){
        return this.enteredAddress;
    }
}
