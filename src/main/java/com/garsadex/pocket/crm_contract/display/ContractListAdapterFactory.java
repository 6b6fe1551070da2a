package com.garsadex.pocket.crm_contract.display;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.crm_contract.view.CrmStatusBinder;

import java.util.Collections;

/**
 * Contract rows for lists outside the contract screens (the customer's contract tab).
 */
public class ContractListAdapterFactory {

    public static class ContractLineAdapter {

        /** One contract row; mode 1 leaves out the period, other modes show all of it. */
        public static View bindView(Context context, Object item, View convertView, ViewGroup parent,
                                    LayoutInflater inflater, int mode) {
            return CrmStatusBinder.ContractListAdapterFactory.getView(context, Collections.singletonList(item), 0,
                    convertView, parent, inflater, mode);
        }
    }
}
