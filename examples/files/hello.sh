#!/bin/sh
echo "Hello from the Trellis agent"
