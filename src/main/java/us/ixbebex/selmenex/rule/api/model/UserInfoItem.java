package us.ixbebex.selmenex.rule.api.model;

/**
 * The user's contact details as PostUserDataIntentService stores and sends them; updated is set
 * once the server has them.
 */
public class UserInfoItem {
    private String name;
    private String phoneNumber;
    private String email;
    private String postalCode;
    private boolean updated;

    public String getName() { return name; }

    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getPostalCode() { return postalCode; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }

    public boolean isUpdated() { return updated; }
    public void setUpdated(boolean updated) { this.updated = updated; }
}
