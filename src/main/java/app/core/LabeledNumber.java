package app.core;

/** An entry holding a labeled number. */
public class LabeledNumber implements Comparable<Object> {

    private String number;
    private String label;

    public LabeledNumber() {
        this(null, null);
    }

    /**
     * @param number The phone number
     * @param label The label (home, mobile, fax, etc)
     */
    public LabeledNumber(String number, String label) {
        this.number = number;
        this.label = label;
    }

    /**
     * @return The phone number
     */
    public String getNumber() {
    	return number;
    }

    /**
     * Sets the phone number
     *
     * @param number The phone number
     */
    public void setNumber(String number) {
    	this.number = number;
    }
    
    /**
     * @return The label (home, mobile, fax, etc)
     */
    public String getLabel() {
    	return label;
    }

    /**
     * Sets the label for this number
     *
     * @param label The label (home, mobile, fax, etc)
     */
    public void setLabel(String label) {
    	this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LabeledNumber) {
            // Equality looks at the number only; the label is ignored. A null number on this side
            // throws NullPointerException.
            return this.getNumber().equals(((LabeledNumber) o).getNumber());
        }
        // o is not a LabeledNumber here, so identity comparison always yields false.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }

    @Override
    public int compareTo(Object LabeledNumber) {
        return compareNumbers((LabeledNumber) LabeledNumber);
    }

    /**
     * Sorts numbers by:
     * invalid numbers before valid
     * else case-insensitive ordering
     */
    public int compareNumbers(LabeledNumber numberB) {

        // Validity is recomputed on every comparison, so sorting calls the validator twice per
        // comparison.
        boolean aIsValid = AppServices.PhoneValidator.isValid(getNumber());
        boolean bIsValid = AppServices.PhoneValidator.isValid(numberB.getNumber());

        // Same validity on both sides: order by number, ignoring case.
        if ((aIsValid && bIsValid) || (!aIsValid && !bIsValid)) {
            //compare as if they're both valid or both invalid addresses
            return (getNumber().compareToIgnoreCase(numberB.getNumber()));
        }else if (aIsValid && !bIsValid) {
            // Valid numbers sort after invalid ones.
            return 1;
        }else{
            return -1;
        }
    }

}
