/*
 * Holds one page of a competitor list response as Jackson maps it: a message, a status, a page
 * number and the entries. Unknown JSON fields are skipped at both levels. Every entry field,
 * including numbers and flags, is kept as a string, so callers must parse values themselves.
 */
package com.dalrerel.cloudcoach.project.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalrerel.cloudcoach.comm.model.CommIdEntity;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectSelectCompetitorEntity {
    public String msg;
    public Integer status;
    public int pageNum;
    public List<ListEntity> list;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ListEntity implements CommIdEntity {
        public String id;
        public String is_abandon;
        public String inputtime;
        public String userid;
        public String realname;
        public String updatetime;
        public String corpid;
        public String name;
        public String province;
        public String city;
        public String area;
        public String addr;
        public String url;
        public String brand;
        public String product;
        public String market_ranking;
        public String total_num;
        public String production_view;
        public String com_power;
        public String is_del;
        public String is_edit_del;
        public String com_dep_name;
        public String com_userid;
        public String dep_id;

        @Override
        public String getCommId() {
            return id;
        }
    }
}
