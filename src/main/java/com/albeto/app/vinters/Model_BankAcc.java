/*
 * Holds one customer bank account as string fields set through setters;
 * Model_ReferralCommCashOutTxn keeps a list of these. Only the account id, account number and full
 * name have getters. bank_name is package-visible, so classes in this package can read it
 * directly. customer_id, bank, country and country_name can be set but are never read here.
 */
package com.albeto.app.vinters;

public class Model_BankAcc {
    private String customer_bank_account_id;
    private String customer_id;
    private String bank;
    String bank_name;
    private String country;
    private String country_name;
    private String account_no;
    private String full_name;

    public String getCustomer_bank_account_id() {
        return customer_bank_account_id;
    }

    public void setCustomer_bank_account_id(String customer_bank_account_id) {
        this.customer_bank_account_id = customer_bank_account_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getAccount_no() {
        return account_no;
    }

    public void setAccount_no(String account_no) {
        this.account_no = account_no;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }
}
