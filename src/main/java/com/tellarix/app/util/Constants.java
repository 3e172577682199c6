package com.tellarix.app.util;

public interface Constants {

    public class Config {
    }

}
