package com.hdgq.locationlib.entity;

/** Stand-in for the location SDK's shipping note: the note's number, filled from the page's JSON. */
public class ShippingNoteInfo {
  private String shippingNoteNumber;

  public String getShippingNoteNumber() {
    return shippingNoteNumber;
  }

  public void setShippingNoteNumber(String shippingNoteNumber) {
    this.shippingNoteNumber = shippingNoteNumber;
  }
}
