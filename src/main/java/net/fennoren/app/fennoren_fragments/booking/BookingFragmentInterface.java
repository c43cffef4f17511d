/*
 * Callbacks that move the booking flow forward: a chosen time range, then a chosen car, then the
 * reservation request.
 */
package net.fennoren.app.fennoren_fragments.booking;

import java.util.Date;

import net.fennoren.app.metavera.Responses.RankedStack;

public interface BookingFragmentInterface {
  void dateTimeSelected(Date start, Date end);
  void carSelected(RankedStack car, Date start, Date end);
  void makeReservation(int stackId, Date start, Date end, String memo);
}
