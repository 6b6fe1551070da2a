/*
 * Groups field-holder classes whose public fields carry EntityField ids, one for a customer label
 * with its text and one for a flat set of thirteen string detail fields. DetailFields can be
 * filled from an InvoiceDetail or a DomainInfo. Each constructor copies source fields into the
 * string slots by a fixed mapping, and leaves null for a null source or for slots it does not map.
 */
package com.garsadex.pocket.common.vo;

import com.garsadex.pocket.common.annotation.EntityField;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.store.entity.DomainInfo;
import com.garsadex.pocket.store.entity.InvoiceDetail;

/**
 * PB代理类定义集合, 集中定义PB会用到的代理类
 */
public class EntityFieldSet {

    /**
     * The EntityField ids here are 1 and 3, with no field on id 2.
     */
    public static class LabelFields {
        @EntityField(id = 1)
        public CustomerLabelDoc label;
        @EntityField(id = 3)
        public String labelText;

        public LabelFields() {
        }
    }

    /**
     * Fields carry EntityField ids 1 to 13 in declaration order.
     */
    public static class DetailFields {
        @EntityField(id = 1)
        public String code;
        @EntityField(id = 2)
        public String phone;
        @EntityField(id = 3)
        public String email;
        @EntityField(id = 4)
        public String fax;
        @EntityField(id = 5)
        public String address;
        @EntityField(id = 6)
        public String zipCode;
        @EntityField(id = 7)
        public String website;
        @EntityField(id = 8)
        public String domain;

        @EntityField(id = 9)
        public String remark;

        @EntityField(id = 10)
        public String owner;
        @EntityField(id = 11)
        public String type;
        @EntityField(id = 12)
        public String level;
        @EntityField(id = 13)
        public String status;

        public DetailFields() {
        }

        /**
         * Copies eight invoice fields by a fixed mapping, for example invoiceTitle into code,
         * addressee into phone and identifyNumber into remark. The domain, owner, type, level and
         * status slots stay null.
         */
        public DetailFields(InvoiceDetail detail) {
            if (detail != null) {
                this.code = detail.invoiceTitle;
                this.phone = detail.addressee;
                this.email = detail.phoneNumber;
                this.fax = detail.province;
                this.address = detail.city;
                this.zipCode = detail.region;
                this.website = detail.detailAddress;
                this.remark = detail.identifyNumber;
            }
        }

        /**
         * Fills every slot except code. Company and bank data go to domain, remark, owner, type,
         * level and status, and the address block goes to phone through website with the same
         * mapping as the invoice constructor.
         */
        public DetailFields(DomainInfo domain) {
            if (domain != null) {
                this.domain = domain.companyName;
                this.remark = domain.identifyNumber;
                this.owner = domain.registerAddress;
                this.type = domain.registerPhone;
                this.level = domain.bankName;
                this.status = domain.bankAccount;

                this.phone = domain.addressee;
                this.email = domain.phoneNumber;
                this.fax = domain.province;
                this.address = domain.city;
                this.zipCode = domain.region;
                this.website = domain.detailAddress;
            }
        }
    }
}
