/*
 * Stand-in for the maker's SDK (not rebuilt): the signed-in user's data.
 */
package com.valmelor.realsdk.http.bean;

public class BeanUser {

    public static class DataBean {

        public String userid;
        public String sessionid;
    }
}
