/*
 * Declares an empty controller class with no fields or methods.
 */
package com.tcs.efiling.itr.main;

public class ValidateDialogController {

}
