package com.dalrerel.cloudcoach.contact.model;

import java.io.Serializable;

/** One phone row of the contact phone editors; canDelete shows its delete control. */
public class ContactAddPhoneItem implements Serializable {
    private String phone;
    private boolean canDelete;

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    public boolean getCanDelete() { return canDelete; }

    public void setCanDelete(boolean canDelete) { this.canDelete = canDelete; }
}
