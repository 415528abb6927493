// Stand-in for the AwesomeValidation library (not served here): the validation styles; only BASIC is used.
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC
}
