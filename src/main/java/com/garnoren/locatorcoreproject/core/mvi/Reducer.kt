package com.garnoren.locatorcoreproject.core.mvi
