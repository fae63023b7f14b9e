package com.brivolor.engine;

import java.io.Serializable;

/**
* Super class for all initializer classes for engines.
*
*/
public abstract class Initializer implements Serializable {}
