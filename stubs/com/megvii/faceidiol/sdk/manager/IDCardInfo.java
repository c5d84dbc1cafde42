/*
 * Stand-in for the Megvii FaceID ID card OCR SDK (com.megvii.faceidiol), which is not served: what
 * a scan read from the card (each field as text) and the card images (JPEG bytes).
 */
package com.megvii.faceidiol.sdk.manager;

public class IDCardInfo {

    /** One field read from the card. */
    public static class Field {
        private final String text;

        public Field(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private final Field name, gender, nationality, birthYear, birthMonth, birthDay, address,
            idcardNumber, issuedBy, validDateStart, validDateEnd;
    private final byte[] imageFrontside, imagePortrait, imageBackside;

    /**
     * fields: name, gender, nationality, birth year, month, day, address, ID number, issued by,
     * valid from, valid to.
     */
    public IDCardInfo(String[] fields, byte[] imageFrontside, byte[] imagePortrait, byte[] imageBackside) {
        name = new Field(fields[0]);
        gender = new Field(fields[1]);
        nationality = new Field(fields[2]);
        birthYear = new Field(fields[3]);
        birthMonth = new Field(fields[4]);
        birthDay = new Field(fields[5]);
        address = new Field(fields[6]);
        idcardNumber = new Field(fields[7]);
        issuedBy = new Field(fields[8]);
        validDateStart = new Field(fields[9]);
        validDateEnd = new Field(fields[10]);
        this.imageFrontside = imageFrontside;
        this.imagePortrait = imagePortrait;
        this.imageBackside = imageBackside;
    }

    public Field getName() {
        return name;
    }

    public Field getGender() {
        return gender;
    }

    public Field getNationality() {
        return nationality;
    }

    public Field getBirthYear() {
        return birthYear;
    }

    public Field getBirthMonth() {
        return birthMonth;
    }

    public Field getBirthDay() {
        return birthDay;
    }

    public Field getAddress() {
        return address;
    }

    public Field getIdcardNumber() {
        return idcardNumber;
    }

    public Field getIssuedBy() {
        return issuedBy;
    }

    public Field getValidDateStart() {
        return validDateStart;
    }

    public Field getValidDateEnd() {
        return validDateEnd;
    }

    public byte[] getImageFrontside() {
        return imageFrontside;
    }

    public byte[] getImagePortrait() {
        return imagePortrait;
    }

    public byte[] getImageBackside() {
        return imageBackside;
    }
}
