// Stand-in for the core library's Upi: the UPI collect or intent product of the checkout answer.
package com.payu.india.Model;

public class Upi extends PaymentProductDetails {
}
