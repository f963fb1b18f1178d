/*
 * Pairs a UIFunction with the target XPath it applies to, passing argument requests through to the
 * function.
 */
package com.ibm.clio.gui;

import com.ibm.clio.nrengine.UIFunction;

import java.util.Vector;

public class WUIFunction {
  String targetPath;
  UIFunction function;

  public WUIFunction(UIFunction function,
                     String targetXPath) {
    this.function = function;
    this.targetPath = targetXPath;
  }

  public String getTrgPath() {
    return targetPath;
  }

  public UIFunction getFunction() {
    return function;
  }

  public Vector getArgs() {
    return function.getArgs();
  }


}
