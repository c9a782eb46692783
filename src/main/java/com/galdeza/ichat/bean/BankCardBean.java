/*
 * Stores one bank card record for a user, mapped to the t_galdeza_bank_card table with keyId as
 * the identifier column. Every value, including the creation date, is kept as a String and passed
 * through its getter and setter unchanged. toString prints all ten fields on one line.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

@Table(name="t_galdeza_bank_card")
public class BankCardBean implements Serializable{
    /**
     * This field has no private modifier, so it is visible within the package. Serialization still
     * uses it because it is a static final long named serialVersionUID.
     */
    static final long serialVersionUID = 1038767021L;
    
    /**
     * The column name comes from the annotation, and it differs in case from the field name keyid.
     */
    @Id(name = "keyId")
    private String keyid;
 
    @Column(name = "userId")
    private String userId;
    @Column(name="bankName")
    private String bankName;
    @Column(name="cardNo")
    private String cardNo;
    @Column(name="creatDate")
    private String creatDate;
    @Column(name="realName")
    private String realName;
    
    @Column(name="bankAddress")
    private String bankAddress;
    @Column(name="bankProvince")
    private String bankProvince;

    @Column(name="bankCity")
    private String bankCity;
    @Column(name="IdCard")
    private String IdCard;
    
    /**
     * The accessor pair is getKeyid and setKeyid, following the field's spelling rather than the
     * column name.
     */
    public String getKeyid() {
        return keyid;
    }
    
    public void setKeyid(String keyid) {
        this.keyid = keyid;
    }
    
    public String getUserId() {
        return userId;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public String getBankName() {
        return bankName;
    }
    
    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
    
    public String getCardNo() {
        return cardNo;
    }
    
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
    
    public String getCreatDate() {
        return creatDate;
    }
    
    public void setCreatDate(String creatDate) {
        this.creatDate = creatDate;
    }
    
    public String getRealName() {
        return realName;
    }
    
    public void setRealName(String realName) {
        this.realName = realName;
    }
    
    public String getBankAddress() {
        return bankAddress;
    }
    
    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }
    public String getBankCity() {
        return bankCity;
    }
    
    public void setBankCity(String bankCity) {
        this.bankCity = bankCity;
    }

    public String getIdCard() {
        return IdCard;
    }

    /**
     * The parameter idCard differs in case from the field IdCard, so the assignment needs no this
     * qualifier. Renaming the parameter to IdCard would make the line assign the parameter to
     * itself.
     */
    public void setIdCard(String idCard) {
        IdCard = idCard;
    }

    public String getBankProvince() {
        return bankProvince;
    }

    public void setBankProvince(String bankProvince) {
        this.bankProvince = bankProvince;
    }

    @Override
    public String toString() {
        return "BankCardBean [keyid=" + keyid + ", userId=" + userId
                + ", bankName=" + bankName + ", cardNo=" + cardNo
                + ", creatDate=" + creatDate + ", realName=" + realName
                + ", bankAddress=" + bankAddress + ", bankProvince="
                + bankProvince + ", bankCity=" + bankCity + ", IdCard=" + IdCard
                + "]";
    }
}
