package com.example.calculationlib.model
