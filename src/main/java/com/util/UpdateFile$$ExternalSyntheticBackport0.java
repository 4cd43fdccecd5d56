package com.util;

public final class UpdateFile$$ExternalSyntheticBackport0 {
}
