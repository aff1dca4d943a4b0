package com.intel.context.option;

/**
 * BiSensitivity gives is used to represent a binary sensibility of sensors with two possible
 * options: a <strong>LOW</strong> or <strong>HIGH</strong> sensitivity.<br>
 */
public enum BiSensitivity {
	/**Low sensitivity*/
	LOW,
	
	/**High Sensitivity*/
	HIGH
}
