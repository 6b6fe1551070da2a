/*
 * Wraps a CrmContract as a list row together with its customer and owner, which fill looks up.
 * Rows match by server id once either side has one and otherwise by local id, and hashCode uses
 * the same key. This lets a row be found again in a list. Transformer and CrmContractLineVoFactory
 * build rows from contracts, and Sorter orders them newest first. The Parcelable part writes
 * contract, customer and owner in a fixed order.
 */
package com.garsadex.pocket.crm_contract.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One contract row of the lists: the contract with its customer and owner.
 */
public class CrmContractLineVo implements Parcelable {

    public CrmContract contract;

    public Customer customer;

    public Contact owner;

    public CrmContractLineVo() {
    }

    public CrmContractLineVo(CrmContract contract) {
        this.contract = contract;
    }

    /** Looks the customer and owner up in the local caches (loaded beforehand by the callers). */
    public void fill() {
        if (contract == null) {
            return;
        }
        // Each call runs both lookups again, so refilling picks up cache changes made since the
        // last fill.
        customer = CustomerService.queryCustomer(contract.customerId);
        owner = ContactService.getContact(contract.ownerPid);
    }

    /** Rows are equal when they show the same server contract (or, before upload, the same local row). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CrmContractLineVo)) {
            return false;
        }
        CrmContract other = ((CrmContractLineVo) o).contract;
        if (contract == null || other == null) {
            return false;
        }
        // A row that is not uploaded yet (serverId 0, id 7) does not match an uploaded row
        // (serverId 42, id 7) because the server ids differ; only two rows that both lack a server
        // id compare by local id.
        if (contract.serverId > 0 || other.serverId > 0) {
            return contract.serverId == other.serverId;
        }
        return contract.id == other.id;
    }

    @Override
    public int hashCode() {
        if (contract == null) {
            return 0;
        }
        // The 64-bit server id is folded into an int by XOR of its halves, so serverId 42 hashes
        // to 42; rows without a server id hash to their local id.
        return contract.serverId > 0 ? (int) (contract.serverId ^ (contract.serverId >>> 32)) : contract.id;
    }

    public static class CrmContractLineVoFactory {

        /** One filled row per non-null contract. */
        public static List<CrmContractLineVo> fromContracts(List<CrmContract> contracts) {
            // Always fills, so customer and owner are looked up for every row.
            return Transformer.transform(contracts, true);
        }
    }

    public static class Transformer {

        /** Wraps each non-null contract in a row; the customer and owner are looked up when fill is true. */
        public static List<CrmContractLineVo> transform(List<CrmContract> contracts, boolean fill) {
            List<CrmContractLineVo> list = new ArrayList<CrmContractLineVo>();
            if (contracts != null) {
                for (CrmContract c : contracts) {
                    // Null contracts are skipped, so the result can be shorter than the input.
                    if (c == null) {
                        continue;
                    }
                    CrmContractLineVo vo = new CrmContractLineVo(c);
                    if (fill) {
                        vo.fill();
                    }
                    list.add(vo);
                }
            }
            return list;
        }

        /**
         * Looks up customer and owner for rows built with fill set to false; null rows are
         * skipped.
         */
        public static void fill(List<CrmContractLineVo> lines) {
            if (lines != null) {
                for (CrmContractLineVo vo : lines) {
                    if (vo != null) {
                        vo.fill();
                    }
                }
            }
        }
    }

    public static class Sorter {

        /** Newest first, as the local query orders them (created_time descending). */
        public static void sort(List<CrmContractLineVo> lines) {
            // Null lists and lists of zero or one row are left as they are.
            if (lines == null || lines.size() < 2) {
                return;
            }
            Collections.sort(lines, new Comparator<CrmContractLineVo>() {
                @Override
                public int compare(CrmContractLineVo a, CrmContractLineVo b) {
                    // A null row or contract counts as time 0 and so sorts last. Collections.sort
                    // is stable, so rows with equal times keep their current order.
                    long ta = a == null || a.contract == null ? 0 : a.contract.createdTime;
                    long tb = b == null || b.contract == null ? 0 : b.contract.createdTime;
                    return ta < tb ? 1 : (ta == tb ? 0 : -1);
                }
            });
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor below, which reads contract, customer and
        // owner in turn.
        dest.writeParcelable(contract, flags);
        dest.writeParcelable(customer, flags);
        dest.writeParcelable(owner, flags);
    }

    protected CrmContractLineVo(Parcel in) {
        contract = in.readParcelable(CrmContract.class.getClassLoader());
        customer = in.readParcelable(Customer.class.getClassLoader());
        owner = in.readParcelable(Contact.class.getClassLoader());
    }

    public static final Parcelable.Creator<CrmContractLineVo> CREATOR = new Parcelable.Creator<CrmContractLineVo>() {
        @Override
        public CrmContractLineVo createFromParcel(Parcel in) {
            return new CrmContractLineVo(in);
        }

        @Override
        public CrmContractLineVo[] newArray(int size) {
            return new CrmContractLineVo[size];
        }
    };
}
