package com.talteria.clogisticsdriver.previous_booking.activity;

import com.talteria.clogisticsdriver.booking.activity.BookingDetailsActivity;

/**
 * A past booking of the driver's, shown the same way as any booking.
 */
public class PreviousBookingDetailsActivity extends BookingDetailsActivity {
}
