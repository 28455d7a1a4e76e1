/*
 * Plain holder with no checks or change notification; since both fields start as empty strings,
 * the getters return "" and not null before any edit.
 */
package com.dranetix.nexxhome.viewmodels;

/**
 * E-mail and password typed on the login screen. ActivityLoginBinding copies each edit of the two
 * fields in here; both start empty.
 */
public class LoginViewModel {
    private String userEmail = "";
    private String userPassword = "";

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }
}
