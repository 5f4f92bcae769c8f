/*
 * Stores a JsonStore's name and its JSON text through insertUserInfo and returns the Boolean that
 * the insert reports. No lookup is made before the insert.
 */
package app.core;

final class ContactExistsTask implements BaseDatabase.Task<Boolean> {

    JsonStore result;
    ContactExistsTask(JsonStore _result)
    {
        this.result = _result;
    }

    @Override
    public Boolean execute() {
       return contactExists();
    }
    public Boolean contactExists(){
        MessagingDatabase db = MessagingDatabase.getInstance();
       return  db.insertUserInfo(this.result.getName(), this.result.toJsonString());
    }
}
