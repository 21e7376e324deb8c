package app.dim.listener;

/**
 * The listener sets dim amount
 */
public interface DimAmountListener {

    /**
     * Set dim amount
     *
     * @param amount the dim amount
     */
    void setDimAmount(float amount);
}
