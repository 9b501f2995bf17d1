package com.belvidex.BodyMind.library;

/**
 * Shared mutable state, read by any screen and overwritten by each classes answer.
 */
public class ConstantsNew {
    // 0: bookings are "reservas", else "pré-reservas"; set from the classes' answer.
    public static int modoPreReserva = 0;
}
