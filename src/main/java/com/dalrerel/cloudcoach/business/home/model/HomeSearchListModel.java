package com.dalrerel.cloudcoach.business.home.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Business home search results (PP.AppSearch.SearchList), one list per kind. Java, so that Kotlin
 * callers can use both isHeader and setHeader(...) on a row.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeSearchListModel implements Serializable {
    public List<CONTRACTDTO> contract;
    public List<INVOICEDTO> invoice;
    public List<PAYMENTDTO> payment;
    public List<CANCELDTO> cancel;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ItemDTO implements Serializable {
        public String id;
        public String name;
        public String realname;
        public String statusname;
        /** A section heading row, not a result. */
        public boolean header;

        public boolean isHeader() {
            return header;
        }

        public void setHeader(boolean header) {
            this.header = header;
        }
    }

    public static class CONTRACTDTO extends ItemDTO {
        public String contracttitle;
        public String contractnum;
        public String contractamount;
    }

    public static class INVOICEDTO extends ItemDTO {
        public String invoicenum;
        public String iamount;
    }

    public static class PAYMENTDTO extends ItemDTO {
        public String payment_num;
        public String paymentmoney;
        public String newproname;
        public String time;
    }

    public static class CANCELDTO extends PAYMENTDTO {
        public String kpnum;
    }
}
