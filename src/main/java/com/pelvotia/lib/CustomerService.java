/*
 * Forwards customer-service requests to a single registered CustomerService on the game activity's
 * UI thread. setDefaultCustomerService stores the instance in a static field. Each static
 * ...InGLThread method posts a Runnable that checks that field when it runs and calls the matching
 * instance method. The instance methods here are empty, so a subclass overriding them supplies the
 * behavior.
 */
package com.pelvotia.lib;

import java.util.HashMap;

public class CustomerService {

    /**
     * Holds one instance at a time; setting it again replaces the old one, and setting null stops
     * forwarding.
     */
    protected static CustomerService sInstance;

    public static void setDefaultCustomerService(CustomerService instance) {
        sInstance = instance;
    }

    /**
     * The null check runs inside the Runnable, so whatever instance is set when the UI thread gets
     * to it decides the outcome. The params map is captured by reference, so changes the caller
     * makes before then are seen.
     */
    protected static void loginInGLThread(final HashMap<String, String> params) {
        LibMain.getsGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    sInstance.login(params);
                }
            }
        });
    }

    /**
     * logout, reportIssue and help accept params but drop them, because their instance methods
     * take no arguments.
     */
    protected static void logoutInGLThread(final HashMap<String, String> params) {
        LibMain.getsGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    sInstance.logout();
                }
            }
        });
    }

    protected static void reportIssueInGLThread(final HashMap<String, String> params) {
        LibMain.getsGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    sInstance.reportIssue();
                }
            }
        });
    }

    protected static void helpInGLThread(final HashMap<String, String> params) {
        LibMain.getsGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    sInstance.help();
                }
            }
        });
    }

    protected static void faqSectionInGLThread(final HashMap<String, String> params) {
        LibMain.getsGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    // Only login, faqSection, singleFaq and collectUserData receive the caller's
                    // map.
                    sInstance.faqSection(params);
                }
            }
        });
    }

    protected static void singleFaqInGLThread(final HashMap<String, String> params) {
        LibMain.getsGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    sInstance.singleFaq(params);
                }
            }
        });
    }

    protected static void collectUserDataInGLThread(final HashMap<String, String> params) {
        LibMain.getsGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    sInstance.collectUserData(params);
                }
            }
        });
    }

    public CustomerService() {

    }

    public void login(HashMap<String, String> params) {
    }

    public void logout() {
    }

    public void reportIssue() {
    }

    public void help() {
    }

    public void faqSection(HashMap<String, String> params) {
    }

    public void singleFaq(HashMap<String, String> params) {
    }

    public void collectUserData(HashMap<String, String> params) {
    }
}
