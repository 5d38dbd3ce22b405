/*
 * Holds one referral-commission cash-out: amount and currency, reference number, transfer method,
 * transfer date and time, status, auto-approval flag, insert and update dates, the owning company,
 * and a list of Model_BankAcc accounts. Values arrive through setters. Only the id, amount,
 * reference number, currency, status, insert date and bank-account list have getters.
 */
package com.albeto.app.vinters;

import java.util.ArrayList;

public class Model_ReferralCommCashOutTxn {
    private String referral_comm_cash_out_txn_id;
    /**
     * A plain double; the currency is held in its own field.
     */
    private double amount;
    private String ref_no;
    private String transfer_method;
    /**
     * The transfer date and time are kept as separate strings and are not parsed here.
     */
    private String date_transfer;
    private String time_transfer;
    private String currency;
    private String status_txn;
    /**
     * False until set, and it has no getter.
     */
    private boolean is_auto_approved;
    private String date_insert;
    private String date_update;
    /**
     * The company id, name and logo URL can be set but are not read back here.
     */
    private String company_id;
    private String company_name;
    private String company_logo_url;
    /**
     * The setter keeps the caller's list reference, and the getter returns it as it is.
     */
    private ArrayList<Model_BankAcc> model_bankAccs;

    public String getReferral_comm_cash_out_txn_id() {
        return referral_comm_cash_out_txn_id;
    }

    public void setReferral_comm_cash_out_txn_id(String referral_comm_cash_out_txn_id) {
        this.referral_comm_cash_out_txn_id = referral_comm_cash_out_txn_id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getRef_no() {
        return ref_no;
    }

    public void setRef_no(String ref_no) {
        this.ref_no = ref_no;
    }

    public void setTransfer_method(String transfer_method) {
        this.transfer_method = transfer_method;
    }

    public void setDate_transfer(String date_transfer) {
        this.date_transfer = date_transfer;
    }

    public void setTime_transfer(String time_transfer) {
        this.time_transfer = time_transfer;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStatus_txn() {
        return status_txn;
    }

    public void setStatus_txn(String status_txn) {
        this.status_txn = status_txn;
    }

    public void setIs_auto_approved(boolean is_auto_approved) {
        this.is_auto_approved = is_auto_approved;
    }

    public String getDate_insert() {
        return date_insert;
    }

    public void setDate_insert(String date_insert) {
        this.date_insert = date_insert;
    }

    public void setDate_update(String date_update) {
        this.date_update = date_update;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCompany_logo_url(String company_logo_url) {
        this.company_logo_url = company_logo_url;
    }

    public ArrayList<Model_BankAcc> getModel_bankAccs() {
        return model_bankAccs;
    }

    public void setModel_bankAccs(ArrayList<Model_BankAcc> model_bankAccs) {
        this.model_bankAccs = model_bankAccs;
    }
}
