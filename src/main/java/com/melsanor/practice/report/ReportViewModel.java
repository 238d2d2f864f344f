/*
 * Declares a ViewModel with no fields or methods, holding no state.
 */
package com.melsanor.practice.report;

import androidx.lifecycle.ViewModel;

public class ReportViewModel extends ViewModel {

}
