package app.core;

/**
 * Stores the carrier info of the contact addresses with the given E.164 address.
 */
final class UpdateAddressValueTask implements Task<Boolean> {
    final String addressE164;
    final String carrierInfo;

    UpdateAddressValueTask(String addressE164, String carrierInfo) {
        this.addressE164 = addressE164;
        this.carrierInfo = carrierInfo;
    }

    @Override
    public Boolean execute() {
        return MessagingDatabase.getInstance().updateCarrierInfo(addressE164, carrierInfo);
    }
}
